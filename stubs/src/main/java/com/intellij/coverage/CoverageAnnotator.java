// Stand-in for the IDE platform: the coverage figures of a directory or file as the project view shows them.
package com.intellij.coverage;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

public interface CoverageAnnotator {
  String getDirCoverageInformationString(PsiDirectory directory, CoverageSuitesBundle bundle, CoverageDataManager manager);

  String getFileCoverageInformationString(PsiFile file, CoverageSuitesBundle bundle, CoverageDataManager manager);
}
