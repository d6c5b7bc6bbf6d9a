// The server's stand-in: the integration's modeler. Each outgoing connection of a reference is
// one of its VPM connections, with one relation whose role is the connection's type and whose
// path is its to end.
package com.matrixone.vplmintegration.modeler;

import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxSemanticRelation;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.List;

import matrix.db.Context;

public class PLMxIntegUtilityModeler {
  /** The type that every PLM instance is kind of. */
  public static final String TYPE_PLMCOREINSTANCE = "PLMCoreInstance";

  public static class Connection {
    private final PLMxSemanticRelation[] relations;

    Connection(PLMxSemanticRelation[] relations) {
      this.relations = relations;
    }

    public PLMxSemanticRelation[] getRelations() {
      return relations;
    }
  }

  public PLMxIntegUtilityModeler(Context context) {
  }

  public Connection[] getConnections(PLMxReferenceEntity reference) throws VPLMIntegException {
    VPLMEntity.Rec r = VPLMEntity.find(reference.physicalId);
    if (r == null)
      throw new VPLMIntegException("No reference " + reference.getPLMIdentifier());
    List<VPLMEntity.Rec> outgoing = r.outgoing(null);
    Connection[] connections = new Connection[outgoing.size()];
    for (int i = 0; i < connections.length; i++) {
      VPLMEntity.Rec c = outgoing.get(i);
      connections[i] = new Connection(new PLMxSemanticRelation[] {
          new PLMxSemanticRelation(c.type, new PLMxReferenceEntity[] { new PLMxReferenceEntity(c.to.physicalId) }) });
    }
    return connections;
  }

  /** True when the PLM id names a connection whose type is kind of PLMCoreInstance. */
  public boolean isPLMInstanceType(Context context, String plmId) throws VPLMIntegException {
    VPLMEntity.Rec r = VPLMEntity.find(VPMUtil.getPhysicalIdFromPLMID(plmId));
    return r != null && r.from != null && VPLMEntity.isKindOf(r.type, TYPE_PLMCOREINSTANCE);
  }
}
