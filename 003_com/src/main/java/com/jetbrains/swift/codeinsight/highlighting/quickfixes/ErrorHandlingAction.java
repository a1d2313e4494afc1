/*
 * Provides the base for the Swift error-handling quick fixes, holding the static PSI edits they
 * call from invoke. insertCatch adds a catch clause to a do-catch statement. addTryOperator either
 * changes an existing try operator's kind or passes the expression to wrapInTry, which replaces
 * the expression with a new try expression and keeps the caret on the same character.
 * surroundWithTryOperator first resolves the expression to wrap from any element.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.codeinsight.intention.SwiftIntentionUtilsKt;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryKind;
import com.jetbrains.swift.psi.SwiftTryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class ErrorHandlingAction<T> extends SwiftIntentionAction<T> {

  public ErrorHandlingAction(@NotNull @PropertyKey(resourceBundle = "messages.SwiftBundle") String textKey) {
    super(textKey);
  }

  protected static void insertCatch(@NotNull SwiftDoCatchStatement doCatchStatement, @NotNull String catchPattern, boolean first) {
    SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(doCatchStatement);
    // The clause comes from parsing a throwaway statement: pattern "let e" gives "do {} catch let
    // e {}", whose first catch clause is then taken.
    SwiftDoCatchStatement newDoCatchStatement = (SwiftDoCatchStatement)factory.createStatement("do {} catch " + catchPattern + " {}");
    SwiftCatchClause defaultCatch = ContainerUtil.getFirstItem(newDoCatchStatement.getCatchClauseList());
    OCLog.LOG.assertTrue(defaultCatch != null);

    // If first is set, the clause goes before the existing ones. Otherwise it goes after the last
    // one, or is simply added when there is none.
    if (first) {
      doCatchStatement.addBefore(defaultCatch, ContainerUtil.getFirstItem(doCatchStatement.getCatchClauseList()));
    } else {
      SwiftCatchClause anchor = ContainerUtil.getLastItem(doCatchStatement.getCatchClauseList());
      if (anchor == null) {
        doCatchStatement.add(defaultCatch);
      } else {
        doCatchStatement.addAfter(defaultCatch, anchor);
      }
    }
  }

  protected static void surroundWithTryOperator(@NotNull PsiElement element, @NotNull Editor editor) {
    SwiftExpression expression = SwiftAsyncThrowsUtils.findTryOperatorTarget(element);
    if (expression != null) {
      addTryOperator(expression, false, editor);
    }
  }

  protected static @NotNull SwiftExpression addTryOperator(@NotNull SwiftExpression expression,
                                                           boolean suppress,
                                                           @NotNull Editor editor) {
    SwiftTryKind tryKind = suppress ? SwiftTryKind.SuppressedTry : SwiftTryKind.Try;
    if (expression instanceof SwiftTryExpression) {
      SwiftTryOperator tryOperator = ((SwiftTryExpression)expression).getTryOperator();
      // An existing try of the same kind is left as it is. A different kind is replaced, and the
      // same expression is returned.
      if (tryOperator.getKind() != tryKind) {
        tryOperator.replace(SwiftPsiElementFactory.getInstance(expression).createTryOperator(tryKind));
      }
      return expression;
    }
    else {
      return wrapInTry(tryKind, expression, editor);
    }
  }

  protected static SwiftTryExpression wrapInTry(@NotNull SwiftTryKind kind,
                                                @NotNull SwiftExpression expression,
                                                @NotNull Editor editor) {
    // The caret position relative to the expression is read before the replacement, because the
    // old node leaves the tree afterwards.
    Integer caretOffset = SwiftIntentionUtilsKt.relatedOffsetIfAround(expression, editor.getCaretModel().getOffset());
    SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(expression);
    // Callers must use the returned node, since the passed expression is no longer in the tree.
    final SwiftTryExpression tryExpression =
      (SwiftTryExpression)expression.replaceWithExpression(factory.createTryExpression(kind, expression, expression.getContext()));
    if (caretOffset != null) {
      // Adding the relative offset to the start of the wrapped inner expression keeps the caret on
      // the same character, shifted past the new operator.
      editor.getCaretModel().moveToOffset(caretOffset + tryExpression.getExpression().getTextRange().getStartOffset());
    }
    return tryExpression;
  }
}
