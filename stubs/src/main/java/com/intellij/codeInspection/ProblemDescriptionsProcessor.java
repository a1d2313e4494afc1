// Stand-in for the IDE platform: receives the problems of a batch inspection.
package com.intellij.codeInspection;

public interface ProblemDescriptionsProcessor {
  default void addProblemElement(Object refEntity, CommonProblemDescriptor... commonProblemDescriptors) {
  }
}
