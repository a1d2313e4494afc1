/*
 * A directive condition whose children are other directive conditions, exposed as a list; it
 * routes Swift visitors to visitDirectiveConjunction. Argument null checks and the list's result
 * check go through reportNull, where index 3 becomes IllegalStateException and every other index
 * becomes IllegalArgumentException.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftDirectiveConjunction;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftDirectiveConjunctionGenImpl extends SwiftDirectiveConditionGenImpl implements SwiftDirectiveConjunction {
  public SwiftDirectiveConjunctionGenImpl(@NotNull ASTNode node) {
    super(node);
    if (node == null) reportNull(0);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) reportNull(1);
    visitor.visitDirectiveConjunction(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) reportNull(2);
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull public List<SwiftDirectiveCondition> getDirectiveConditionList() {
    // Returns the direct child conditions in tree order; conditions nested deeper stay inside
    // their own child nodes. A conjunction with no condition children yields an empty list.
    List<SwiftDirectiveCondition> conditions = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftDirectiveCondition.class);
    if (conditions == null) reportNull(3);
    return conditions;
  }

  /**
   * Index 0 is the constructor's node, indexes 1 and 2 are the visitor of the two accept
   * overloads, and index 3 is a null return from getDirectiveConditionList.
   */
  private static void reportNull(int n) {
    String format;
    switch (n) {
      default:
        format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
      case 3:
        format = "@NotNull method %s.%s must not return null";
    }
    Object[] args;
    // Index 3 needs only two format fields (class, method), so its array is one slot shorter.
    switch (n) {
      default:
        args = new Object[3];
        break;
      case 3:
        args = new Object[2];
    }
    switch (n) {
      default:
        args[0] = "node";
        break;
      case 1:
      case 2:
        args[0] = "visitor";
        break;
      case 3:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftDirectiveConjunctionGenImpl";
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftDirectiveConjunctionGenImpl";
        break;
      case 3:
        args[1] = "getDirectiveConditionList";
    }
    // Index 3 must not write slot 2, because its array has length 2.
    switch (n) {
      default:
        args[2] = "<init>";
        break;
      case 1:
      case 2:
        args[2] = "accept";
        break;
      case 3:
        break;
    }
    // Index 3 yields "@NotNull method
    // com/jetbrains/swift/psi/impl/SwiftDirectiveConjunctionGenImpl.getDirectiveConditionList must
    // not return null".
    String msg = String.format(format, args);
    // Index 3 falls through the empty case to the IllegalStateException thrown after the switch;
    // all other indexes throw here.
    switch (n) {
      default:
        throw new IllegalArgumentException(msg);
      case 3:
    }
    throw new IllegalStateException(msg);
  }
}
