// Stand-in for the C-family engine: a visitor of C-family elements, one visit method per kind of expression; each
// falls back to visitExpression and then to visitElement.
package com.jetbrains.cidr.lang.psi.visitors;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.cidr.lang.psi.*;

public abstract class OCVisitor extends PsiElementVisitor {
  public void visitExpression(OCExpression expression) {
    visitElement(expression);
  }

  public void visitLiteralExpression(OCLiteralExpression expression) {
    visitExpression(expression);
  }

  public void visitReferenceExpression(OCReferenceExpression expression) {
    visitExpression(expression);
  }

  public void visitCastExpression(OCCastExpression expression) {
    visitExpression(expression);
  }

  public void visitSizeofExpression(OCSizeofExpression expression) {
    visitExpression(expression);
  }

  public void visitParenthesizedExpression(OCParenthesizedExpression expression) {
    visitExpression(expression);
  }

  public void visitBinaryExpression(OCBinaryExpression expression) {
    visitExpression(expression);
  }

  public void visitUnaryExpression(OCUnaryExpression expression) {
    visitExpression(expression);
  }

  public void visitConditionalExpression(OCConditionalExpression expression) {
    visitExpression(expression);
  }

  public void visitCompoundInitializer(OCCompoundInitializer initializer) {
    visitExpression(initializer);
  }

  public void visitCallExpression(OCCallExpression expression) {
    visitExpression(expression);
  }

  public void visitIfStatement(OCIfStatement statement) {
    visitElement(statement);
  }

  public void visitWhileStatement(OCWhileStatement statement) {
    visitElement(statement);
  }

  public void visitDoWhileStatement(OCDoWhileStatement statement) {
    visitElement(statement);
  }

  public void visitForStatement(OCForStatement statement) {
    visitElement(statement);
  }

  public void visitFunctionPredefinition(OCFunctionPredefinition predefinition) {
    visitElement(predefinition);
  }
}
