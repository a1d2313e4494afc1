// Stand-in for the platform's JSON plug-in: makes JSON PSI from text. This host registers no JSON parser, so no
// element can be made; every call says so.
package com.intellij.json.psi;

import com.intellij.openapi.project.Project;

public class JsonElementGenerator {
  public JsonElementGenerator(Project project) {
  }

  /** A property "name": value, the value given as JSON text. */
  public JsonProperty createProperty(String name, String value) {
    throw new UnsupportedOperationException("JSON elements cannot be made: the host has no JSON parser");
  }
}
