/*
 * Base for C++ generate actions: after the standard update, the event is also checked for the C++
 * language kind.
 */
package com.jetbrains.objc.generate.actions;

import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.jetbrains.objc.OCActionUtil;
import com.jetbrains.cidr.lang.CLanguageKind;

public abstract class OCCppGenerateAction extends CodeInsightAction {
  @Override
  public void update(AnActionEvent event) {
    super.update(event);
    OCActionUtil.validateLanguageKind(event, CLanguageKind.CPP);
  }
}
