// Stand-in for the IDE platform: stored key-value settings of the application or of a project (kept in memory).
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  private static final PropertiesComponent ourApplicationInstance = new PropertiesComponent();
  /**
   * Project instances live in memory for the whole process and are never removed; the platform
   * saves these values with the application or project.
   */
  private static final Map<Project, PropertiesComponent> ourProjectInstances = new ConcurrentHashMap<>();

  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() {
    return ourApplicationInstance;
  }

  public static PropertiesComponent getInstance(Project project) {
    return ourProjectInstances.computeIfAbsent(project, p -> new PropertiesComponent());
  }

  public String getValue(String name) {
    return myValues.get(name);
  }

  public String getValue(String name, String defaultValue) {
    return myValues.getOrDefault(name, defaultValue);
  }

  public void setValue(String name, String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  /** Stores the value; the default value is not stored (the key is removed). */
  public void setValue(String name, String value, String defaultValue) {
    setValue(name, value == null || value.equals(defaultValue) ? null : value);
  }

  public void setValue(String name, boolean value) {
    myValues.put(name, String.valueOf(value));
  }

  public boolean getBoolean(String name) {
    return Boolean.parseBoolean(myValues.get(name));
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public boolean isValueSet(String name) {
    return myValues.containsKey(name);
  }

  public void unsetValue(String name) {
    myValues.remove(name);
  }
}
