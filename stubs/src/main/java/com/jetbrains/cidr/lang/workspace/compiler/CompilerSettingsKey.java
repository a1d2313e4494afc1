// Stand-in for the C-family engine: the key of one compiler invocation (its arguments joined by NUL characters).
package com.jetbrains.cidr.lang.workspace.compiler;

import java.util.Objects;

public class CompilerSettingsKey {
  private String value;

  public CompilerSettingsKey(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CompilerSettingsKey k && Objects.equals(value, k.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }
}
