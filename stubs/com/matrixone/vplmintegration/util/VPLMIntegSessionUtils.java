// The server's stand-in: the context's user switch and the state of the running call.
package com.matrixone.vplmintegration.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegSessionUtils {
  public static final String SUPER_USER = "User Agent";
  /** Set while the server serves a call from its web application. */
  public static boolean callFromWebApplication;

  public static void pushContextSuperUser(Context context) throws MatrixException {
    context.pushedUsers.push(context.user);
    context.user = SUPER_USER;
  }

  public static void popContext(Context context) throws MatrixException {
    if (context.pushedUsers.isEmpty())
      throw new MatrixException("No context was pushed");
    context.user = context.pushedUsers.pop();
  }

  public static boolean isSynchronizing(Context context) {
    return context.synchronizing;
  }

  public static boolean isCallFromWebApplication() {
    return callFromWebApplication;
  }

  public static boolean isContextApplicationVPLM(Context context) {
    return "VPLM".equals(context.application);
  }
}
