// The server's stand-in: a parameter object of the integration, naming for each part type the
// relationship to navigate and for each relationship the one that maps it onto the VPM side.
package com.matrixone.vplmintegration.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class VPLMIntegParamObject {
  private static final Map<String, VPLMIntegParamObject> INSTANCES = new HashMap<String, VPLMIntegParamObject>();
  public final Map<String, String> navigationRelations = new HashMap<String, String>();
  public final Map<String, String> mappingRelations = new HashMap<String, String>();

  public static VPLMIntegParamObject getInstance(Context context, String type, String name) {
    return INSTANCES.computeIfAbsent(type + "|" + name, k -> new VPLMIntegParamObject());
  }

  public String getNavigationRelation(Context context, String typeName) {
    return navigationRelations.get(typeName);
  }

  /** The mapping relationship of that relationship, null where none is set. */
  public String getMappingRelationForRel(Context context, String relationship, boolean toVPM) {
    return mappingRelations.get(relationship);
  }
}
