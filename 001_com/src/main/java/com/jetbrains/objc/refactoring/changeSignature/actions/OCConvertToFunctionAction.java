package com.jetbrains.objc.refactoring.changeSignature.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.refactoring.changeSignature.OCCallableKind;

public class OCConvertToFunctionAction extends OCConvertAction{
  @Override
  protected boolean isAvailableFor(final PsiElement element) {
    // Plain functions are excluded, so this action is offered only on methods and block
    // expressions.
    return element instanceof OCMethod || element instanceof OCBlockExpression;
  }

  @Override
  protected OCCallableKind getCallableKind() {
    return OCCallableKind.FUNCTION;
  }
}
