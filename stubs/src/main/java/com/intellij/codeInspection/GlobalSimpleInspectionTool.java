// Stand-in for the IDE platform: a batch inspection that checks files one by one.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

public abstract class GlobalSimpleInspectionTool extends InspectionProfileEntry {
  public void inspectionStarted(InspectionManager manager, GlobalInspectionContext globalContext, ProblemDescriptionsProcessor problemDescriptionsProcessor) {
  }

  public void inspectionFinished(InspectionManager manager, GlobalInspectionContext globalContext, ProblemDescriptionsProcessor problemDescriptionsProcessor) {
  }

  /**
   * Empty here, so a subclass that does not override it reports nothing; the platform declares
   * checkFile abstract.
   */
  public void checkFile(PsiFile file, InspectionManager manager, ProblemsHolder problemsHolder, GlobalInspectionContext globalContext,
                        ProblemDescriptionsProcessor problemDescriptionsProcessor) {
  }
}
