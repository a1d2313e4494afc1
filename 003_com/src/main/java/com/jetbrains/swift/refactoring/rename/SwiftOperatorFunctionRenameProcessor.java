/*
 * Handles rename for Swift operator declarations and for functions whose name token is an
 * OPERATOR_SIGN, and never offers a substitute element for them.
 */
package com.jetbrains.swift.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftOperatorFunctionRenameProcessor extends SwiftBaseRenameProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    // Since && binds tighter than ||, any SwiftOperatorDeclaration qualifies on its own. For
    // functions, the null check on the name identifier runs before getNode is called.
    return element instanceof SwiftFunctionDeclaration &&
           ((SwiftFunctionDeclaration)element).getNameIdentifier() != null &&
           ((SwiftFunctionDeclaration)element).getNameIdentifier().getNode().getElementType() == SwiftParserTypes.OPERATOR_SIGN ||
           element instanceof SwiftOperatorDeclaration;
  }

  @Nullable
  @Override
  public PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    return null;
  }

  /**
   * Because the callback is never run, SwiftMemberRenameHandler.doRename does nothing when
   * forElement picks this processor.
   */
  @Override
  public void substituteElementToRename(@NotNull PsiElement element, @NotNull Editor editor, @NotNull Pass<? super PsiElement> renameCallback) {
    // operators are not substituted, the callback is never invoked
  }
}
