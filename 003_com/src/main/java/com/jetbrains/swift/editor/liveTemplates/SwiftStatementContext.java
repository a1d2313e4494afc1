/*
 * Accepts only an unqualified reference that sits directly in a statement owner and has an
 * enclosing control-flow owner. When that owner is the file itself, the file must be a main file,
 * so top-level statements elsewhere are rejected.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftStatementOwner;

import org.jetbrains.annotations.NotNull;

public class SwiftStatementContext extends SwiftLanguageContext {

  public SwiftStatementContext() {
    super("context.statement");
  }

  @Override
  protected boolean isInContext(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    PsiElement swiftElement = element.getContext();
    if (swiftElement == null) {
      return false;
    }
    if (swiftElement instanceof SwiftReferenceExpression) {
      PsiElement context = swiftElement.getContext();
      // Example: a bare name written at the top of a non-main Swift file fails the last condition
      // and yields false.
      return ((SwiftReferenceExpression)swiftElement).getQualifier() == null &&
             context instanceof SwiftStatementOwner &&
             PsiTreeUtil.getContextOfType(swiftElement, SwiftControlFlowOwner.class) != null &&
             (!(context instanceof SwiftFile) || SwiftFile.isMain(file));
    }
    return false;
  }
}
