/*
 * Supplies the inherited convert action with its element check and its target kind, so that it is
 * offered on methods and block expressions and converts them to functions.
 */
package com.jetbrains.objc.refactoring.changeSignature.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.refactoring.changeSignature.actions.OCConvertAction;
import com.jetbrains.cidr.lang.psi.OCBlockExpression;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCCallableKind;

public class OCConvertToFunctionAction extends OCConvertAction{
  @Override
  protected boolean isAvailableFor(final PsiElement element) {
    // Function definitions do not match, so the action is not offered on them.
    return element instanceof OCMethod || element instanceof OCBlockExpression;
  }

  @Override
  protected OCCallableKind getCallableKind() {
    return OCCallableKind.FUNCTION;
  }
}
