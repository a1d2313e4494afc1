package com.jetbrains.objc.refactoring.changeSignature.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.refactoring.changeSignature.OCCallableKind;

public class OCConvertToMethodAction extends OCConvertAction{
  @Override
  protected boolean isAvailableFor(final PsiElement element) {
    // Methods are excluded, so this action is offered only on function definitions and block
    // expressions.
    return element instanceof OCFunctionDefinition || element instanceof OCBlockExpression;
  }

  @Override
  protected OCCallableKind getCallableKind() {
    return OCCallableKind.METHOD;
  }
}
