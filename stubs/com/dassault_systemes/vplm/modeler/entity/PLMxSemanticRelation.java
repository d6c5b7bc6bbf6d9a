// The server's stand-in: a relation of a VPM connection, its role and the path that it points to.
package com.dassault_systemes.vplm.modeler.entity;

public class PLMxSemanticRelation {
  private final String role;
  private final PLMxReferenceEntity[] path;

  public PLMxSemanticRelation(String role, PLMxReferenceEntity[] path) {
    this.role = role;
    this.path = path;
  }

  public String getRole() {
    return role;
  }

  public PLMxReferenceEntity[] getPath() {
    return path;
  }
}
