// The server's stand-in: a modeler that expands a reference.
package com.dassault_systemes.vplm.modeler.interfaces;

import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.data.interfaces.IPLMxExpandNode;

public interface IPLMCoreExpand {
  interface Result {
    IPLMxExpandNode getRoot();
  }

  Result expand(String plmId, IPLMExpandFilter[] filters, int depth, int mode) throws Exception;
}
