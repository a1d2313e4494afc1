/*
 * Supplies the inherited convert action with its element check and its target kind, so that it is
 * offered on function definitions and methods and converts them to blocks.
 */
package com.jetbrains.objc.refactoring.changeSignature.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.refactoring.changeSignature.actions.OCConvertAction;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCCallableKind;

public class OCConvertToBlockAction extends OCConvertAction{
  @Override
  protected boolean isAvailableFor(final PsiElement element) {
    // Any other element, a block expression included, yields false.
    return element instanceof OCFunctionDefinition || element instanceof OCMethod;
  }

  @Override
  protected OCCallableKind getCallableKind() {
    return OCCallableKind.BLOCK;
  }
}
