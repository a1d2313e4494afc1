// Stand-in for the IDE platform: a run configuration that wraps another one (its peer).
package com.intellij.execution.configurations;

public interface WrappingRunConfiguration<T extends RunConfiguration> {
  T getPeer();
}
