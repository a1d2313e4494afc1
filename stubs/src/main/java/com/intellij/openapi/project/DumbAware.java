// Stand-in for the IDE platform: marks code that may run while indexes are built.
package com.intellij.openapi.project;

public interface DumbAware {
}
