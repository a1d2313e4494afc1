/*
 * Supplies the inherited convert action with its element check and its target kind, so that it is
 * offered on function definitions and block expressions and converts them to methods.
 */
package com.jetbrains.objc.refactoring.changeSignature.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.refactoring.changeSignature.actions.OCConvertAction;
import com.jetbrains.cidr.lang.psi.OCBlockExpression;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCCallableKind;

public class OCConvertToMethodAction extends OCConvertAction{
  @Override
  protected boolean isAvailableFor(final PsiElement element) {
    // Methods do not match, so the action is not offered on them.
    return element instanceof OCFunctionDefinition || element instanceof OCBlockExpression;
  }

  @Override
  protected OCCallableKind getCallableKind() {
    return OCCallableKind.METHOD;
  }
}
