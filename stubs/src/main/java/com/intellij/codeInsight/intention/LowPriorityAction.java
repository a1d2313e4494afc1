// Stand-in for the IDE platform: marks an intention shown at the end of the list.
package com.intellij.codeInsight.intention;

public interface LowPriorityAction extends PriorityAction {
  @Override
  default Priority getPriority() {
    return Priority.LOW;
  }
}
