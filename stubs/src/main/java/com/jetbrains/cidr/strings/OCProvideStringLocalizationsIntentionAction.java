// Stand-in for the C-family language engine: the fix that adds a localized-string key to its .strings tables. The
// host has no .strings editing: the fix only names itself.
package com.jetbrains.cidr.strings;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.resolve.references.OCStringResourceReference;

public class OCProvideStringLocalizationsIntentionAction implements LocalQuickFix {
  private final OCStringResourceReference myReference;

  public OCProvideStringLocalizationsIntentionAction(OCStringResourceReference reference) {
    myReference = reference;
  }

  @Override
  public String getFamilyName() {
    return "Provide localizations for '" + myReference.getKey() + "'";
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
  }
}
