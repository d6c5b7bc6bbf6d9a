// The server's stand-in: whether the integration's part triggers apply to a part.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class MatrixUtil {
  /** True when the parameters name a relationship to navigate for the part's type. */
  public static boolean isPartTriggerNeedToBeExecuted(Context context, VPLMBusObject part, VPLMIntegParamObject params) throws VPLMIntegException {
    return params.getNavigationRelation(context, part.getBasicTypeName()) != null;
  }
}
