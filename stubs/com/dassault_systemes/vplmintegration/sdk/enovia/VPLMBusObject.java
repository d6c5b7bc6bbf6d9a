// The server's stand-in: a handle on one business object of the in-memory database.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public class VPLMBusObject extends VPLMEntity {
  public VPLMBusObject(Context context, String id) {
    super(context, id);
  }

  public VPLMBusObject(Context context, PLMxReferenceEntity entity) {
    super(context, entity.physicalId);
  }

  public boolean exists() {
    return find(key) != null;
  }

  /** The objects at the to end of its outgoing connections of that relationship, of that type when given. */
  public Map<VPLMBusObject, VPLMBusConnection> getOutgoingRelatedObjects(String relationship, String where, String type, String typeWhere) throws VPLMIntegException {
    Map<VPLMBusObject, VPLMBusConnection> result = new LinkedHashMap<VPLMBusObject, VPLMBusConnection>();
    for (Rec c : rec().outgoing(relationship))
      if (type == null || isKindOf(c.to.type, type))
        result.put(new VPLMBusObject(context, c.to.id), new VPLMBusConnection(context, c.id));
    return result;
  }

  public Set<VPLMBusConnection> getIngoingConnections(String relationship, String where) throws VPLMIntegException {
    return handles(rec().ingoing(relationship));
  }

  /** The next object made with the same type and name, null for the last revision. */
  public VPLMBusObject getRevisionNextObject() throws VPLMIntegException {
    Rec self = rec();
    boolean after = false;
    for (Rec r : DB.values()) {
      if (after && r.from == null && r.type.equals(self.type) && r.name.equals(self.name))
        return new VPLMBusObject(context, r.id);
      after |= r == self;
    }
    return null;
  }

  public PLMxReferenceEntity getHandlerForVPM(PLMCoreModelerSession session) throws VPLMIntegException {
    return new PLMxReferenceEntity(rec().physicalId);
  }

  /** Removes the object, its connections and the connections that hang on those. */
  public void delete() throws VPLMIntegException {
    DB.remove(rec().id);
    while (DB.values().removeIf(c -> c.from != null && !(DB.containsValue(c.from) && DB.containsValue(c.to)))) {
      // again, for the connections that hung on the ones just removed
    }
  }
}
