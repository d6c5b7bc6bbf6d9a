// The server's stand-in: the VPM type names that the programs use.
package com.matrixone.vplmintegrationitf.util;

public interface IRPCNaming {
  String TYPE_PLMCOREREFERENCE = "PLMCoreReference";
}
