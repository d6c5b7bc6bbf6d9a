// The server's stand-in: one node of an expansion, a reference and the instance that leads to it.
package com.dassault_systemes.vplm.data.interfaces;

import java.util.Enumeration;

public interface IPLMxExpandNode {
  /** One node for each instance under this node's reference. */
  Enumeration getChildren();

  /** The PLM id of the instance, null for the root. */
  String getInstPLMID();

  Object getRefAttributeValue(String attribute);
}
