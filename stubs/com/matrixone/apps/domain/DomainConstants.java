// The server's stand-in: the schema names that the programs use.
package com.matrixone.apps.domain;

public interface DomainConstants {
  String RELATIONSHIP_PART_SPECIFICATION = "Part Specification";
  String RELATIONSHIP_EBOM = "EBOM";
  String TYPE_PART = "Part";
  String TYPE_CAD_MODEL = "CAD Model";
}
