// The server's stand-in: its in-memory database of business objects and connections, its type
// tree, the evaluation of select paths and where clauses, and what VPLMBusObject and
// VPLMBusConnection, the handles on that data, have in common.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public abstract class VPLMEntity {
  /** Business objects and connections by id, in the order they were made. */
  public static final Map<String, Rec> DB = new LinkedHashMap<String, Rec>();
  /** The type tree: type -> parent type. */
  public static final Map<String, String> TYPES = new HashMap<String, String>();
  private static int lastId;

  /** A business object, or a connection when it has a from and a to end (objects or connections). */
  public static class Rec {
    public final String id;
    public final String physicalId;
    public final String type;
    public final String name;
    public final String revision;
    public final Rec from;
    public final Rec to;
    public String logicalId;
    public String policy;
    public String owner;
    public boolean markedForUpdate;
    public final Map<String, String> attributes = new LinkedHashMap<String, String>();
    public final Set<String> interfaces = new HashSet<String>();

    Rec(String type, String name, String revision, Rec from, Rec to) {
      lastId++;
      this.id = "0." + lastId;
      this.physicalId = "P" + lastId;
      this.logicalId = physicalId;
      this.type = type;
      this.name = name;
      this.revision = revision;
      this.from = from;
      this.to = to;
      DB.put(id, this);
    }

    /** The connections of the given type (any when null) whose from end is this record. */
    public List<Rec> outgoing(String type) {
      List<Rec> result = new ArrayList<Rec>();
      for (Rec r : DB.values())
        if (r.from == this && (type == null || r.type.equals(type)))
          result.add(r);
      return result;
    }

    /** The connections of the given type whose to end is this record. */
    public List<Rec> ingoing(String type) {
      List<Rec> result = new ArrayList<Rec>();
      for (Rec r : DB.values())
        if (r.to == this && r.type.equals(type))
          result.add(r);
      return result;
    }

    /** What one step of a select path reaches from this record. */
    List<Object> step(String name, String arg) {
      switch (name) {
        case "from": case "frommid": return new ArrayList<Object>(outgoing(arg));
        case "to": case "torel": return one(to);
        case "type": return one(type);
        case "id": return one(id);
        case "physicalid": return one(physicalId);
        case "logicalid": return one(logicalId);
        case "policy": return one(policy);
        case "attribute": return one(attributes.get(arg));
        default: throw new IllegalArgumentException("unknown selectable " + name);
      }
    }

    private static List<Object> one(Object value) {
      return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }
  }

  public static Rec newObject(String type, String name, String revision, String policy) {
    Rec r = new Rec(type, name, revision, null, null);
    r.policy = policy;
    return r;
  }

  public static Rec newConnection(String type, Rec from, Rec to) {
    return new Rec(type, null, null, from, to);
  }

  public static boolean isKindOf(String type, String kind) {
    for (String t = type; t != null; t = TYPES.get(t))
      if (t.equals(kind))
        return true;
    return false;
  }

  /** The record of that id or physical id, null when there is none. */
  public static Rec find(String key) {
    for (Rec r : DB.values())
      if (r.id.equals(key) || r.physicalId.equals(key))
        return r;
    return null;
  }

  /** The values that a select path such as from[R].to.type.kindof[T] reaches from r. */
  static List<String> select(Rec r, String path) {
    List<Object> values = Collections.<Object>singletonList(r);
    // Dots inside [...] belong to the name between the brackets.
    for (String step : path.trim().split("\\.(?![^\\[]*\\])")) {
      int bracket = step.indexOf('[');
      String name = bracket < 0 ? step : step.substring(0, bracket);
      String arg = bracket < 0 ? null : step.substring(bracket + 1, step.lastIndexOf(']'));
      List<Object> next = new ArrayList<Object>();
      for (Object value : values) {
        if (value instanceof Rec)
          next.addAll(((Rec) value).step(name, arg));
        else if (name.equals("kindof"))
          next.add(String.valueOf(isKindOf((String) value, arg)).toUpperCase());
        else
          throw new IllegalArgumentException("unknown selectable " + name + " on a value");
      }
      values = next;
    }
    List<String> result = new ArrayList<String>();
    for (Object value : values)
      result.add(value instanceof Rec ? ((Rec) value).id : (String) value);
    return result;
  }

  /** A where clause: a select path, true when it reaches TRUE, or a path == const'X'. */
  public static boolean matches(Rec r, String where) {
    String[] sides = where.split("==", 2);
    String expected = sides.length < 2 ? "TRUE" : sides[1].trim().replaceAll("^const'(.*)'$", "$1");
    for (String value : select(r, sides[0]))
      if (value.equalsIgnoreCase(expected))
        return true;
    return false;
  }

  protected final Context context;
  protected final String key;

  protected VPLMEntity(Context context, String key) {
    this.context = context;
    this.key = key;
  }

  public Rec rec() throws VPLMIntegException {
    Rec r = find(key);
    if (r == null)
      throw new VPLMIntegException("No object or connection " + key);
    return r;
  }

  public String getSelectableValue(String selectable) throws VPLMIntegException {
    List<String> values = select(rec(), selectable);
    return values.isEmpty() ? null : values.get(0);
  }

  public boolean matchWith(String where) throws VPLMIntegException {
    return matches(rec(), where);
  }

  public boolean matchWithTypes(String type) throws VPLMIntegException {
    return isKindOf(rec().type, type);
  }

  public boolean matchWithInterfaces(String interfaceName) throws VPLMIntegException {
    return rec().interfaces.contains(interfaceName);
  }

  public String getBasicTypeName() throws VPLMIntegException {
    return rec().type;
  }

  public String getIdForADK() throws VPLMIntegException {
    return rec().id;
  }

  public String getIdPhysical() throws VPLMIntegException {
    return rec().physicalId;
  }

  public String getIdForVPM(PLMCoreModelerSession session) throws VPLMIntegException {
    return new PLMxReferenceEntity(rec().physicalId).getPLMIdentifier();
  }

  public Set<VPLMBusConnection> getOutgoingConnections(String relationship, String where) throws VPLMIntegException {
    return handles(rec().outgoing(relationship));
  }

  protected Set<VPLMBusConnection> handles(List<Rec> connections) {
    Set<VPLMBusConnection> result = new LinkedHashSet<VPLMBusConnection>();
    for (Rec c : connections)
      result.add(new VPLMBusConnection(context, c.id));
    return result;
  }
}
