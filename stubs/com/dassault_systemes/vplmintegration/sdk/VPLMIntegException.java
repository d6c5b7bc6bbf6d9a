// The server's stand-in: the integration's checked error.
package com.dassault_systemes.vplmintegration.sdk;

public class VPLMIntegException extends Exception {
  public VPLMIntegException(Exception cause) {
    super(cause);
  }

  public VPLMIntegException(String message) {
    super(message);
  }
}
