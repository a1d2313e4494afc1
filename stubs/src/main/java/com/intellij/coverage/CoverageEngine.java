// Stand-in for the IDE platform: a coverage engine (`coverageEngine`): which run configurations it measures and how
// their results show.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = ExtensionPointName.create("com.intellij.coverageEngine");

  public abstract boolean isApplicableTo(RunConfigurationBase<?> configuration);

  public abstract String getPresentableText();

  public boolean coverageEditorHighlightingApplicableTo(PsiFile psiFile) {
    return true;
  }
}
