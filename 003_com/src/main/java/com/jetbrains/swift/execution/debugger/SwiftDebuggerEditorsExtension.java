/*
 * Supplies the Swift side of debugger expression editors by picking the PSI context an expression
 * is typed against and building a Swift code fragment from the entered text. The context returned
 * by getContext is the parent of the element found at the source position. The fragment factory is
 * looked up from whatever context createExpressionCodeFragment is given.
 */
package com.jetbrains.swift.execution.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerEditorsExtensionBase;
import com.jetbrains.cidr.execution.debugger.OCDebuggerTypesHelper;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.impl.SwiftCodeFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDebuggerEditorsExtension extends CidrDebuggerEditorsExtensionBase {

  @Nullable
  @Override
  protected PsiElement getContext(@NotNull Project project, @NotNull XSourcePosition sourcePosition) {
    PsiElement context = OCDebuggerTypesHelper.getContextElement(sourcePosition, project);
    // Yields null when no element is found at the position; otherwise the element's parent is used
    // as the context.
    return context == null ? null : context.getParent();
  }

  @NotNull
  @Override
  protected PsiFile createExpressionCodeFragment(@NotNull Project project,
                                                 @NotNull String text,
                                                 @NotNull PsiElement context,
                                                 @NotNull EvaluationMode mode) {
    SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(context);
    // Parses the text as an expression or statements. The first flag is true here, while the types
    // helper passes false for its fragments.
    SwiftCodeFragment codeFragment = factory.expressionOrStatementsCodeFragment(text, context, true, false);
    return codeFragment;
  }


}
