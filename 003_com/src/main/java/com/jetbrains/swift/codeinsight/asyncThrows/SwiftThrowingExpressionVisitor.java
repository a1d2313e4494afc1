/*
 * Walks a PSI subtree and reports each construct that may throw to abstract callbacks, leaving it
 * to subclasses to decide what to do with them. The walk uses one shared inner recursive visitor.
 * It does not enter nested SwiftControlFlowOwner elements. It skips try expressions whose operator
 * is not throwing, and in a do-catch that has a default catch clause it walks only the catch
 * clauses. Calls, subscripts, references, unary and binary operators and interpolations are
 * reported after their children, when SwiftErrorUtils says they throw or, if unresolved processing
 * is on, when they resolve to no symbol. Throw statements and throwing for-in loops go to hooks
 * that do nothing unless overridden.
 */
package com.jetbrains.swift.codeinsight.asyncThrows;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionAndPsiVisitor;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftString;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftThrowingExpressionVisitor {
  private final SwiftRecursiveVisitor myVisitor = new SwiftRecursiveLogicalExpressionAndPsiVisitor() {
    @Override
    public void visitElement(@NotNull final PsiElement element) {
      // Stops descent at nested control-flow owners, so throws inside them are not reported for
      // the enclosing element.
      if (shouldSkip(element)) return;
      super.visitElement(element);
    }

    @Override
    public void visitCallExpression(@NotNull final SwiftCallExpression o) {
      // Children are walked first, so throwing subexpressions are reported before the expression
      // that contains them.
      super.visitCallExpression(o);
      if (SwiftErrorUtils.isThrowingCall(o) ||
          (myProcessUnresolvedCalls && ((SwiftReferenceElement)o).resolveToSymbol() == null)) {
        SwiftThrowingExpressionVisitor.this.visit(o);
      }
    }

    @Override
    public void visitSubscriptExpression(@NotNull final SwiftSubscriptExpression o) {
      super.visitSubscriptExpression(o);
      if (SwiftErrorUtils.isThrowingCall(o) ||
          (myProcessUnresolvedCalls && ((SwiftReferenceElement)o).resolveToSymbol() == null)) {
        SwiftThrowingExpressionVisitor.this.visit(o);
      }
    }

    @Override
    public void visitReferenceExpression(@NotNull final SwiftReferenceExpression o) {
      super.visitReferenceExpression(o);
      if (SwiftErrorUtils.isThrowing(o) || (myProcessUnresolvedCalls && ((SwiftReferenceElement)o).resolveToSymbol() == null)) {
        SwiftThrowingExpressionVisitor.this.visit(o);
      }
    }
    @Override
    public void visitUnaryOperatorExpression(@NotNull final SwiftUnaryOperatorExpression o) {
      super.visitUnaryOperatorExpression(o);
      // For operators, "unresolved" means the operator sign resolves to no symbol, not the
      // expression as a whole.
      if (SwiftErrorUtils.isThrowing(o) || (myProcessUnresolvedCalls && o.getOperatorSign().resolveToSymbol() == null)) {
        SwiftThrowingExpressionVisitor.this.visit(o);
      }
    }

    @Override
    public void visitBinaryExpression(@NotNull SwiftLogicalBinaryExpression expression) {
      super.visitBinaryExpression(expression);
      if (SwiftErrorUtils.isThrowing(expression) || (myProcessUnresolvedCalls && expression.getOperator().getOperatorSign().resolveToSymbol() == null)) {
        SwiftThrowingExpressionVisitor.this.visit(expression);
      }
    }

    @Override
    public void visitString(@NotNull final SwiftString o) {
      super.visitString(o);
    }

    @Override
    public void visitInterpolationExpression(@NotNull final SwiftInterpolationExpression o) {
      super.visitInterpolationExpression(o);
      if (SwiftErrorUtils.isThrowingCall(o) || (myProcessUnresolvedCalls && ((SwiftReferenceElement)o).resolveToSymbol() == null)) {
        SwiftThrowingExpressionVisitor.this.visit(o);
      }
    }

    @Override
    public void visitTryExpression(@NotNull final SwiftTryExpression tryExpression) {
      // A try whose operator is not throwing is left out together with its whole subtree.
      if (!tryExpression.getTryOperator().isThrowing()) return;
      super.visitTryExpression(tryExpression);
    }

    @Override
    public void visitDoCatchStatement(@NotNull final SwiftDoCatchStatement o) {
      // With a default catch clause, the do body is skipped and each catch clause is walked
      // through super.visitCatchClause. Without one, the whole statement is walked normally.
      if (o.hasDefaultCatchClause()) {
        for (SwiftCatchClause each : o.getCatchClauseList()) {
          super.visitCatchClause(each);
        }
      }
      else {
        super.visitDoCatchStatement(o);
      }
    }

    @Override
    public void visitThrowStatement(@NotNull SwiftThrowStatement throwStatement) {
      // The statement is reported, but super is not called, so expressions inside the throw are
      // not walked.
      SwiftThrowingExpressionVisitor.this.visit(throwStatement);
    }

    @Override
    public void visitForInStatement(@NotNull final SwiftForInStatement o) {
      // Unlike calls, the loop is reported before its children are walked.
      if (SwiftErrorUtils.isThrowingIteration(o)) SwiftThrowingExpressionVisitor.this.visit(o);
      super.visitForInStatement(o);
    }
  };

  /**
   * Read by the inner visitor on every check; the no-argument constructor sets it to false, which
   * means only constructs that SwiftErrorUtils marks as throwing are reported.
   */
  private final boolean myProcessUnresolvedCalls;

  public SwiftThrowingExpressionVisitor() {
    this(false);
  }

  public SwiftThrowingExpressionVisitor(boolean processUnresolvedCalls) {
    myProcessUnresolvedCalls = processUnresolvedCalls;
  }

  /**
   * A root that is a control-flow owner has its children visited directly, because visitElement
   * would otherwise stop at it at once. Any other root is visited as a whole.
   */
  public void process(@NotNull final PsiElement element) {
    if (shouldSkip(element)) {
      element.acceptChildren(myVisitor);
    }
    else {
      element.accept(myVisitor);
    }
  }

  private static boolean shouldSkip(@NotNull final PsiElement element) {
    return element instanceof SwiftControlFlowOwner;
  }

  /**
   * Receives each reported call, subscript, reference, unary or interpolation expression.
   */
  protected abstract void visit(@NotNull final SwiftExpression element);
  protected abstract void visit(@NotNull final SwiftLogicalBinaryExpression element);

  /**
   * Does nothing by default, so subclasses override it only if they care about explicit throw
   * statements.
   */
  protected void visit(@NotNull final SwiftThrowStatement throwStatement) {}

  protected void visit(@NotNull final SwiftForInStatement forInStatement) {}
}
