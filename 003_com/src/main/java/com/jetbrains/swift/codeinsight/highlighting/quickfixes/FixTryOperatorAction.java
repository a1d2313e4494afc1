/*
 * Offers a quick fix for a try operator that sits to the right of a larger expression. It removes
 * the operator and puts one of the same kind on the outermost expression that the try-target
 * lookup finds from the unwrapped operand.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.codeinsight.intention.SwiftIntentionUtilsKt;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FixTryOperatorAction extends ErrorHandlingAction<SwiftTryOperator> {
  public FixTryOperatorAction() {
    super("syntax.error.try.cannot.appear.to.the.right.fix");
  }

  @Nullable
  @Override
  protected SwiftTryOperator findTargetElement(@NotNull PsiFile file, @NotNull Editor editor, @NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, SwiftTryOperator.class);
  }

  @Override
  protected void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull SwiftTryOperator target) throws IncorrectOperationException {
    // This offset is read before any edit, because unwrap removes the operator node.
    Integer caretOffset = SwiftIntentionUtilsKt.relatedOffsetIfAround(target, editor.getCaretModel().getOffset());

    SwiftExpression tryExpression = unwrap((SwiftTryExpression)target.getParent());
    if (tryExpression == null) {
      return;
    }

    // Looking up from the unwrapped operand gives the enclosing expression that receives the
    // operator.
    SwiftExpression topExpression = SwiftAsyncThrowsUtils.findTryOperatorTarget(tryExpression);

    tryExpression = wrapInTry(target.getKind(), topExpression, editor);
    // If the caret was around the old operator, it is placed at the same distance from the start
    // of the new try expression.
    if (caretOffset != null) {
      editor.getCaretModel().moveToOffset(caretOffset + tryExpression.getTextRange().getStartOffset());
    }
  }

  @Nullable
  private static SwiftExpression unwrap(@NotNull SwiftTryExpression tryExpression) {
    SwiftExpression expression = tryExpression.getExpression();
    // An operator with no operand gives null and leaves the tree unchanged. Otherwise the whole
    // try expression is replaced by its operand.
    return expression == null ? null : tryExpression.replaceWithExpression(expression);
  }
}
