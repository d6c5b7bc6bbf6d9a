// The server's stand-in: the properties of admin objects (policies and the like).
package com.matrixone.apps.domain.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PropertyUtil {
  /** Properties by "admin type|admin name". */
  private static final Map<String, Map<String, String>> ADMIN = new HashMap<String, Map<String, String>>();

  public static void setAdminProperty(String adminType, String name, String property, String value) {
    ADMIN.computeIfAbsent(adminType + "|" + name, k -> new HashMap<String, String>()).put(property, value);
  }

  /** The property's value, "" when the admin object has no such property. */
  public static String getAdminProperty(Context context, String adminType, String name, String property) throws MatrixException {
    Map<String, String> properties = ADMIN.get(adminType + "|" + name);
    if (properties == null)
      throw new MatrixException(adminType + " '" + name + "' does not exist");
    return properties.containsKey(property) ? properties.get(property) : "";
  }
}
