// The server's stand-in: the integration's trace, one line a call on standard error.
package com.matrixone.vplmintegration.util;

import java.util.Arrays;

import matrix.db.Context;

public class VPLMIntegTraceUtil {
  public static void trace(Context context, String text) {
    System.err.println("[trace] " + text);
  }

  public static void traceMethodCall(Context context, String caller, String method, Object[] args) {
    trace(context, caller + " calls " + method + Arrays.toString(args));
  }

  public static void traceMethodReturn(Context context, String caller, String method, Object[] results) {
    trace(context, caller + " returns from " + method + Arrays.toString(results));
  }
}
