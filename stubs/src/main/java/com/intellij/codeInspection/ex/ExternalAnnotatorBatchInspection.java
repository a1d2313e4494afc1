// Stand-in for the IDE platform: the batch inspection paired with an external annotator.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiFile;

public interface ExternalAnnotatorBatchInspection {
  String getShortName();

  default ProblemDescriptor[] checkFile(PsiFile file, GlobalInspectionContext context, InspectionManager manager) {
    return ProblemDescriptor.EMPTY_ARRAY;
  }
}
