// The server's stand-in: a connection's attributes, read and written by id.
package com.matrixone.apps.domain;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class DomainRelationship {
  private final String id;

  public DomainRelationship(String id) {
    this.id = id;
  }

  /** A copy of the connection's attributes. */
  public Map<String, String> getAttributeMap(Context context, boolean cached) throws MatrixException {
    // Ignores both arguments and copies the in-memory record; the server's class reads through the
    // context's session.
    return new HashMap<String, String>(connection(id).attributes);
  }

  public static void setAttributeValues(Context context, String id, Map<String, String> attributes) throws MatrixException {
    connection(id).attributes.putAll(attributes);
  }

  private static VPLMEntity.Rec connection(String id) throws MatrixException {
    VPLMEntity.Rec r = VPLMEntity.find(id);
    if (r == null || r.from == null)
      throw new MatrixException("No connection " + id);
    return r;
  }
}
