// Stand-in for the C-family engine: the registry of the C-family inspections, asked for an inspection class by short name.
package com.jetbrains.cidr.lang.inspections;

import java.util.LinkedHashMap;
import java.util.Map;

public class OCInspectionToolProvider {
  private static final OCInspectionToolProvider INSTANCE = new OCInspectionToolProvider();
  private final Map<String, Class<?>> inspections = new LinkedHashMap<>();
  private final Map<String, Class<?>> fakeInspections = new LinkedHashMap<>();

  public static OCInspectionToolProvider getInstance() {
    return INSTANCE;
  }

  /** The engine's inspection class of that short name (the class's simple name); null when none is known. */
  public Class getInspectionByName(String shortName) {
    return inspections.get(shortName);
  }

  /** The class that stands for a group of compiler messages of that short name; null when none is known. */
  public Class getFakeInspection(String shortName) {
    return fakeInspections.get(shortName);
  }
}
