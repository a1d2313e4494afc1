// Stand-in for the IDE platform: marks an intention shown at the top of the list.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction extends PriorityAction {
  @Override
  default Priority getPriority() {
    return Priority.HIGH;
  }
}
