// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.configurations;

public interface LocatableConfiguration extends RunConfiguration {
  default boolean isGeneratedName() {
    return false;
  }

  default String suggestedName() {
    return null;
  }
}
