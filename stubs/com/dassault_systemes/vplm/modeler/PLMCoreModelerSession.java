// The server's stand-in: the session of the VPM side, which serves its modelers by class name.
package com.dassault_systemes.vplm.modeler;

import matrix.db.Context;

public class PLMCoreModelerSession {
  private final Context context;
  private boolean open;

  private PLMCoreModelerSession(Context context) {
    this.context = context;
  }

  public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context context) {
    return new PLMCoreModelerSession(context);
  }

  public void openSession() {
    open = true;
  }

  /** A new instance of the modeler class of that name, made with the session's context. */
  public Object getModeler(String name) throws Exception {
    if (!open)
      throw new IllegalStateException("The session is not open");
    return Class.forName(name).getConstructor(Context.class).newInstance(context);
  }
}
