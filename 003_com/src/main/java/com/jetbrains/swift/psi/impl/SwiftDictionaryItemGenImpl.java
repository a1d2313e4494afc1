/*
 * Represents one item of a Swift dictionary literal: it exposes the expressions it contains as a
 * list and routes Swift visitors to visitDictionaryItem. The null checks in the constructor and
 * accept, and the result check in getExpressionList, all go through reportNull, which maps an
 * index to a message and an exception type.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftDictionaryItemGenImpl extends SwiftDictionaryItemImpl implements SwiftDictionaryItem {
  public SwiftDictionaryItemGenImpl(@NotNull ASTNode node) {
    super(node);
    if (node == null) {
      reportNull(0);
    }
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    visitor.visitDictionaryItem(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(2);
    }
    if (visitor instanceof SwiftVisitor) {
      this.accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  public List<SwiftExpression> getExpressionList() {
    // Collects only the direct children that are SwiftExpression instances, in tree order; an item
    // with no such children yields an empty list, not null.
    List<SwiftExpression> expressions = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftExpression.class);
    if (expressions == null) {
      reportNull(3);
    }
    return expressions;
  }

  /**
   * Index 3 is the only return-value case: it uses the two-field method message and throws
   * IllegalStateException. Indexes 0 to 2 are argument failures with three fields (parameter,
   * class, method); for example, index 0 gives parameter "node" in method "<init>".
   */
  private static void reportNull(int index) {
    String format;
    switch(index) {
    case 3:
      format = "@NotNull method %s.%s must not return null";
      break;
    default:
      format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    }

    String[] args;
    switch(index) {
    case 3:
      args = new String[2];
      break;
    default:
      args = new String[3];
    }

    switch(index) {
    case 1:
    case 2:
      args[0] = "visitor";
      break;
    case 3:
      args[0] = "com/jetbrains/swift/psi/impl/SwiftDictionaryItemGenImpl";
      break;
    default:
      args[0] = "node";
    }

    switch(index) {
    case 3:
      args[1] = "getExpressionList";
      break;
    default:
      args[1] = "com/jetbrains/swift/psi/impl/SwiftDictionaryItemGenImpl";
    }

    // Index 3 leaves the third slot unset because its array has only two entries.
    switch(index) {
    case 1:
    case 2:
      args[2] = "accept";
      break;
    case 3:
      break;
    default:
      args[2] = "<init>";
    }

    String message = String.format(format, (Object[]) args);
    // Index 3 gives "@NotNull method
    // com/jetbrains/swift/psi/impl/SwiftDictionaryItemGenImpl.getExpressionList must not return
    // null".
    switch(index) {
    case 3:
      throw new IllegalStateException(message);
    default:
      throw new IllegalArgumentException(message);
    }
  }
}
