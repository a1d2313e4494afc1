// Stand-in for the C-family engine: the problem group of a C-family annotation (a Clang warning group), with its
// suppression actions; none are offered here (no suppression comments are written).
package com.jetbrains.cidr.lang.daemon;

import com.intellij.codeInspection.SuppressIntentionAction;
import com.intellij.lang.annotation.ProblemGroup;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCFile;

public class OCProblemGroup implements ProblemGroup {
  private final String myMessageGroup;

  public OCProblemGroup(String messageGroup, String suppressionGroup, OCFile file, TextRange range) {
    myMessageGroup = messageGroup;
  }

  @Override
  public String getProblemName() {
    return myMessageGroup;
  }

  public SuppressIntentionAction[] getSuppressActions(PsiElement element) {
    return new SuppressIntentionAction[0];
  }
}
