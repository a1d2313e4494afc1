// Stand-in for the IDE platform's coverage data: the measured classes (for native code, the source files) by name.
package com.intellij.rt.coverage.data;

import java.util.Map;
import java.util.TreeMap;

public class ProjectData {
  private final Map<String, ClassData> myClasses = new TreeMap<>();

  public ClassData getOrCreateClassData(String name) {
    return myClasses.computeIfAbsent(name, ClassData::new);
  }

  public Map<String, ClassData> getClasses() {
    return myClasses;
  }
}
