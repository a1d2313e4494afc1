// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.filters;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];
}
