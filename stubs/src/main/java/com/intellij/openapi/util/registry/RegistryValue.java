// Stand-in for the IDE platform: the value of one registry key.
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private final String key;
  private final String value;

  RegistryValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public int asInteger() {
    if (value == null) return 0;
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  public boolean asBoolean() {
    return value != null && Boolean.parseBoolean(value.trim());
  }

  public String asString() {
    return value;
  }

  boolean isSet() {
    return value != null && !value.isBlank();
  }

  @Override
  public String toString() {
    return key + "=" + value;
  }

  /** Whether the key was given a value (the default is none). */
  public boolean isChangedFromDefault() {
    return isSet();
  }
}
