// The server's stand-in: the integration's settings, read from the context's MQL env variables.
package com.matrixone.vplmintegrationitf.util;

import matrix.db.Context;

public class VPLMIntegrationEnvVariable {
  public static final String PUE_ECO_SYNC = "PUE_ECO_SYNC";
  public static final String BGTP_STREAMLINE = "BGTP_STREAMLINE";

  public static boolean isEnvirPUEECOSync(Context context) {
    return Boolean.parseBoolean(context.env.get(PUE_ECO_SYNC));
  }

  public static boolean isBGTPStreamlineActivate(Context context) {
    return Boolean.parseBoolean(context.env.get(BGTP_STREAMLINE));
  }
}
