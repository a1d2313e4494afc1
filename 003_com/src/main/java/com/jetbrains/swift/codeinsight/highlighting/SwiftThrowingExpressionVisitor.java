/*
 * Walks a PSI subtree with a recursive Swift visitor and hands each expression that can throw to a
 * subclass through two abstract visit callbacks. Calls, interpolation expressions and operator
 * uses are reported when the error utilities mark them throwing or, if enabled at construction,
 * when their callee or operator sign resolves to no symbol. Children are visited before the parent
 * is checked, so nested throwing expressions reach the callbacks first.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.errors.SwiftErrorUtils;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionAndPsiVisitor;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftOperatorExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftString;
import com.jetbrains.swift.psi.SwiftTryExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Visits throwing calls and operator expressions found within an element.
 */
public abstract class SwiftThrowingExpressionVisitor {
  private final SwiftRecursiveVisitor myVisitor = new SwiftRecursiveLogicalExpressionAndPsiVisitor() {
    @Override
    public void visitCallExpression(@NotNull SwiftCallExpression o) {
      // Recursing first means inner throwing calls are reported before the enclosing call.
      super.visitCallExpression(o);
      if (SwiftErrorUtils.isThrowingCall(o) || (myProcessUnresolvedCalls && o.resolveToSymbol() == null)) {
        visit(o);
      }
    }

    @Override
    public void visitOperatorExpression(@NotNull SwiftOperatorExpression o) {
      super.visitOperatorExpression(o);

      SwiftOperatorSign sign = o.getOperatorSign();
      if (SwiftErrorUtils.isThrowingOperatorCallExpression(sign, o.getOperands()) || (myProcessUnresolvedCalls && sign.resolveToSymbol() == null)) {
        visit(o);
      }
    }

    @Override
    public void visitBinaryExpression(@NotNull SwiftLogicalBinaryExpression expression) {
      super.visitBinaryExpression(expression);

      // Logical binary expressions are checked against the whole expression rather than an operand
      // list and go to the binary-expression callback.
      SwiftOperatorSign sign = expression.getOperator().getOperatorSign();
      if (SwiftErrorUtils.isThrowingOperatorCallExpression(sign, expression) || (myProcessUnresolvedCalls && sign.resolveToSymbol() == null)) {
        visit(expression);
      }
    }

    @Override
    public void visitString(@NotNull SwiftString o) {
      super.visitString(o);
    }

    @Override
    public void visitInterpolationExpression(@NotNull SwiftInterpolationExpression o) {
      super.visitInterpolationExpression(o);
      if (SwiftErrorUtils.isThrowingCall(o) || (myProcessUnresolvedCalls && o.resolveToSymbol() == null)) {
        visit(o);
      }
    }

    @Override
    public void visitTryExpression(@NotNull SwiftTryExpression tryExpression) {
      // A try whose operator is not throwing cuts off the walk, so nothing inside its subtree is
      // reported.
      if (!tryExpression.getTryOperator().isThrowing()) {
        return;
      }
      super.visitTryExpression(tryExpression);
    }
  };
  /**
   * Read only while visiting; the constructor sets it before process can run, so the visitor
   * created by the earlier initializer still sees the final value.
   */
  private final boolean myProcessUnresolvedCalls;

  public SwiftThrowingExpressionVisitor() {
    this(false);
  }

  public SwiftThrowingExpressionVisitor(boolean processUnresolvedCalls) {
    myProcessUnresolvedCalls = processUnresolvedCalls;
  }

  /**
   * Each call starts a fresh walk from the given element, reporting the element itself if it
   * qualifies.
   */
  public void process(@NotNull final PsiElement element) {
    element.accept(myVisitor);
  }

  protected abstract void visit(@NotNull final SwiftExpression expression);
  protected abstract void visit(@NotNull final SwiftLogicalBinaryExpression binaryExpression);
}
