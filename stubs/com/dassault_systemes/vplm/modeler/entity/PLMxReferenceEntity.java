// The server's stand-in: an object of the VPM side, known by its PLM id.
package com.dassault_systemes.vplm.modeler.entity;

public class PLMxReferenceEntity {
  /** A PLM id is this prefix and the physical id. */
  public static final String PLMID_PREFIX = "PLM:";
  public final String physicalId;

  public PLMxReferenceEntity(String physicalId) {
    this.physicalId = physicalId;
  }

  public String getPLMIdentifier() {
    return PLMID_PREFIX + physicalId;
  }
}
