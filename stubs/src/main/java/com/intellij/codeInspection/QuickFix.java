// Stand-in for the IDE platform: a fix of a problem descriptor.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D extends CommonProblemDescriptor> extends com.intellij.codeInsight.intention.FileModifier {
  QuickFix[] EMPTY_ARRAY = new QuickFix[0];

  default String getName() {
    return getFamilyName();
  }

  String getFamilyName();

  void applyFix(Project project, D descriptor);
}
