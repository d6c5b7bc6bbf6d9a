// The server's stand-in: a handle on one connection of the in-memory database, whose ends are
// business objects or other connections.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.Context;

public class VPLMBusConnection extends VPLMEntity {
  public VPLMBusConnection(Context context, String idOrPhysicalId) {
    super(context, idOrPhysicalId);
  }

  /** The connections that the where clause matches; the type and selects are not used. */
  public static Set<VPLMBusConnection> findConnections(Context context, String type, String where, String selects) {
    Set<VPLMBusConnection> result = new LinkedHashSet<VPLMBusConnection>();
    for (Rec r : DB.values())
      if (r.from != null && matches(r, where))
        result.add(new VPLMBusConnection(context, r.id));
    return result;
  }

  public String getAttributeValue(String attribute) throws VPLMIntegException {
    return rec().attributes.get(attribute);
  }

  public VPLMBusObject getBacksideObject() throws VPLMIntegException {
    return new VPLMBusObject(context, rec().from.id);
  }

  public VPLMBusObject getForesideObject() throws VPLMIntegException {
    return new VPLMBusObject(context, rec().to.id);
  }

  public VPLMBusConnection getForesideConnection() throws VPLMIntegException {
    return new VPLMBusConnection(context, rec().to.id);
  }

  /** Connects this connection to the target with a new connection, owned by the context's user. */
  public VPLMBusConnection addOutgoingRelatedEntity(String relationship, VPLMBusConnection target, String attributes, String interfaces) throws VPLMIntegException {
    Rec c = newConnection(relationship, rec(), target.rec());
    c.owner = context.user;
    return new VPLMBusConnection(context, c.id);
  }
}
