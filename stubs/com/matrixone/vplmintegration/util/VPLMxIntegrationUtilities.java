// The server's stand-in: marks that the synchronisation reads.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;

import matrix.db.Context;

/**
 * Sets the markedForUpdate flag on the connection's in-memory record; a connection that is not
 * found throws.
 */
public class VPLMxIntegrationUtilities {
  public static void markForUpdateDuringSync(Context context, VPLMBusConnection connection) throws VPLMIntegException {
    connection.rec().markedForUpdate = true;
  }
}
