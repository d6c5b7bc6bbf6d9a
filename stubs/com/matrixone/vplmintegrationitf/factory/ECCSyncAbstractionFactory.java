// The server's stand-in: the ECC synchronisation, which says which parts it is configured for.
package com.matrixone.vplmintegrationitf.factory;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class ECCSyncAbstractionFactory {
  /** The interface that a part configured for ECC sync carries. */
  public static final String INTERFACE_ECC_SYNC = "ECCSync";

  public static class ECCSyncAbstraction {
    public boolean isConfigured(Context context, VPLMBusObject part) throws VPLMIntegException {
      return part.matchWithInterfaces(INTERFACE_ECC_SYNC);
    }
  }

  public static ECCSyncAbstraction getECCSyncAbstraction() {
    return new ECCSyncAbstraction();
  }
}
