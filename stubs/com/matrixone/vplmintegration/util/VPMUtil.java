// The server's stand-in: helpers between the business objects and the VPM side.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;
import com.matrixone.vplmintegrationitf.factory.ECCSyncAbstractionFactory;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class VPMUtil {
  /** The attribute that is "TRUE" on an object that VPM controls. */
  public static final String ATTRIBUTE_VPM_CONTROLLED = "VPMControlled";

  /** The entities of the PLM ids that name a known object or connection. */
  public static Map<String, PLMxReferenceEntity> loadVPLMEntities(PLMCoreModelerSession session, List<String> plmIds) throws VPLMIntegException {
    Map<String, PLMxReferenceEntity> result = new HashMap<String, PLMxReferenceEntity>();
    for (String plmId : plmIds) {
      String physicalId = getPhysicalIdFromPLMID(plmId);
      if (VPLMEntity.find(physicalId) != null)
        result.put(plmId, new PLMxReferenceEntity(physicalId));
    }
    return result;
  }

  public static String getPhysicalIdFromPLMID(String plmId) throws VPLMIntegException {
    if (plmId == null || !plmId.startsWith(PLMxReferenceEntity.PLMID_PREFIX))
      throw new VPLMIntegException("Not a PLM id: " + plmId);
    return plmId.substring(PLMxReferenceEntity.PLMID_PREFIX.length());
  }

  /** True when the PUE ECO setting is on and the part is configured for ECC sync. */
  public static boolean isPartConfiguredWithPUEECOSyncEnv(Context context, VPLMBusObject part) throws VPLMIntegException {
    return part != null && VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context)
        && ECCSyncAbstractionFactory.getECCSyncAbstraction().isConfigured(context, part);
  }

  public static boolean isVPMControlledObject(Context context, VPLMBusObject object) throws VPLMIntegException {
    return "TRUE".equalsIgnoreCase(object.getSelectableValue("attribute[" + ATTRIBUTE_VPM_CONTROLLED + "]"));
  }
}
