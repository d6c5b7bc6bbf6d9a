// The server's stand-in: a filter of an expansion, given in the server's query language.
package com.dassault_systemes.vplm.data.interfaces;

import java.util.Map;

public interface IPLMExpandFilter {
  String toPLMQLFormat(Map context);
}
