/*
 * A symbol of the expression kind whose definition lookup widens the superclass result. After the
 * inherited lookup finds an expression, it climbs enclosing expressions while each starts at the
 * symbol's stored offset, so callers get the largest expression beginning there.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCExpressionSymbol extends OCSymbol<OCExpression>{
  public OCExpressionSymbol() {
  }

  public OCExpressionSymbol(@Nullable Project project,
                     @Nullable VirtualFile virtualFile,
                     int complexOffset,
                     @Nullable String libraryName,
                     @NotNull List<String> attributes) {
    super(project, virtualFile, complexOffset, libraryName, attributes);
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.EXPRESSION;
  }

  @Nullable
  @Override
  public OCExpression locateDefinition() {
    OCExpression expression = super.locateDefinition();

    // With no base element there is nothing to widen, so null is passed on.
    if (expression == null) return null;

    // Widen to the outermost enclosing expression that starts at the same offset
    PsiElement parent = expression.getParent();
    // If `a` in `a + b` starts at 10 and so does `a + b`, the result becomes `a + b`. The climb
    // stops at a non-expression parent or one starting earlier.
    while (parent instanceof OCExpression && OCSymbolOffsetUtil.getVirtualComplexOffset(parent) == myOffset) {
      expression = (OCExpression)parent;
      parent = expression.getParent();
    }

    return expression;
  }
}
