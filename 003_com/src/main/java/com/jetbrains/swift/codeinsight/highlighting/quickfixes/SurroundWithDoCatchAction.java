/*
 * Quick fix that wraps the statement holding a throwing expression, or a throw statement, in "do
 * {} catch {}", optionally inserting try first. findTargetElement chooses either the throw
 * statement or the try target expression. invoke maps that target to the statement to wrap, builds
 * an empty do-catch from text, copies the statement into its block and replaces the original. The
 * caret keeps its offset relative to the moved statement.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.codeinsight.intention.SwiftIntentionUtilsKt;
import com.jetbrains.swift.psi.SwiftBranchStatement;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftConditionClause;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExpressionCondition;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftLoopStatement;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReturnStatement;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.SwiftWhereClause;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurroundWithDoCatchAction extends ErrorHandlingAction<SwiftStatement> {
  /**
   * When true and the target is an expression, try is inserted before wrapping.
   */
  private final boolean myAddTry;

  public SurroundWithDoCatchAction(boolean addTry) {
    super("intention.surround.with.do.catch");
    myAddTry = addTry;
  }

  @Override
  protected @Nullable SwiftStatement findTargetElement(@NotNull PsiFile file,
                                                   @NotNull Editor editor,
                                                   @NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof SwiftThrowStatement) {
      // A throw statement qualifies only when the caret element is its first child.
      return element == parent.getFirstChild() ? (SwiftThrowStatement)parent : null;
    }

    SwiftExpression target = SwiftAsyncThrowsUtils.findTryOperatorTarget(element);
    // An expression is offered only if a statement to wrap can be found for it.
    if (target != null && findTargetStatement(target) != null) {
      return target;
    }

    return null;
  }

  @Nullable
  private static SwiftStatement findTargetStatement(@NotNull SwiftStatement target) {
    PsiElement targetParent = target.getParent();
    if (targetParent instanceof SwiftLoopStatement || targetParent instanceof SwiftReturnStatement) {
      return (SwiftStatement)targetParent;
    }
    if (targetParent instanceof SwiftInitializer) {
      return PsiTreeUtil.getParentOfType(targetParent, SwiftVariableDeclaration.class);
    }
    if (targetParent instanceof SwiftConditionClause || targetParent instanceof SwiftWhereClause || targetParent instanceof SwiftExpressionCondition) {
      return PsiTreeUtil.getParentOfType(targetParent, SwiftBranchStatement.class, SwiftLoopStatement.class);
    }
    return SwiftPsiImplUtil.findContainingStatement(target);
  }

  @Override
  protected void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull SwiftStatement target) {
    if (myAddTry && target instanceof SwiftExpression) {
      // The returned expression replaces target, because adding try rebuilds the element.
      target = addTryOperator((SwiftExpression)target, false, editor);
    }
    SwiftStatement statement = findTargetStatement(target);
    if (statement == null) return;

    // Caret offset relative to the statement, or null when the caret is not around it.
    Integer caretOffset = SwiftIntentionUtilsKt.relatedOffsetIfAround(statement, editor.getCaretModel().getOffset());

    SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(target);
    SwiftDoCatchStatement doCatchStatement = (SwiftDoCatchStatement)factory.createStatement("do {} catch {}");
    SwiftCodeBlock codeBlock = doCatchStatement.getCodeBlock();
    OCLog.LOG.assertTrue(codeBlock != null);
    // A copy of the statement is added after the sibling preceding the block's last child, placing
    // it inside the empty do block.
    codeBlock.addStatementAfter(statement, codeBlock.getLastChild().getPrevSibling());

    // The returned node is the do-catch now in the file, not the template built from text.
    doCatchStatement = statement.replaceWithStatement(doCatchStatement, false);

    // The block held only the inserted statement, so index 0 is its copy in the file.
    statement = Objects.requireNonNull(doCatchStatement.getCodeBlock()).getStatements().get(0);

    if (caretOffset != null) {
      // Example: if the caret was 4 characters into the statement and the copy now starts at
      // offset 120, the caret moves to 124.
      editor.getCaretModel().moveToOffset(caretOffset + statement.getTextRange().getStartOffset());
    }
  }
}
