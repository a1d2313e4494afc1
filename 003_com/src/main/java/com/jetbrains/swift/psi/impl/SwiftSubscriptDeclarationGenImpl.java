/*
 * PSI node for a Swift subscript declaration, layered over SwiftSubscriptDeclarationImpl, with
 * SwiftVisitors routed to visitSubscriptDeclaration. Attributes are a required child, checked
 * after a not-null lookup. The result, generic parameters, implicit getter, modifiers, parameter
 * clause and requirement clause are optional single children that come back as null when absent.
 * The containing type comes from SwiftPsiImplUtil rather than from the node's own children.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftSubscriptDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSubscriptDeclarationGenImpl extends SwiftSubscriptDeclarationImpl implements SwiftSubscriptDeclaration {

  public SwiftSubscriptDeclarationGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(0);
    }
    visitor.visitSubscriptDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    // A SwiftVisitor gets the subscript-specific callback; other visitors use the superclass
    // handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // If the lookup yields null anyway, the check after it reports index 2, which becomes an
    // IllegalStateException naming getAttributes.
    @NotNull SwiftAttributes result = findNotNullChildByClass(SwiftAttributes.class);
    if (result == null) reportNull(2);
    return result;
  }

  @Override
  @Nullable
  public SwiftFunctionResult getFunctionResult() {
    // Each optional getter returns the first direct child of the requested class, or null. For
    // example, a subscript with no generic clause gives null from getGenericParameterClause.
    return findChildByClass(SwiftFunctionResult.class);
  }

  @Override
  @Nullable
  public SwiftGenericParameterClause getGenericParameterClause() {
    return findChildByClass(SwiftGenericParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftImplicitGetterClause getImplicitGetterClause() {
    return findChildByClass(SwiftImplicitGetterClause.class);
  }

  @Override
  @Nullable
  public SwiftModifierBlock getModifierBlock() {
    return findChildByClass(SwiftModifierBlock.class);
  }

  @Override
  @Nullable
  public SwiftParameterClause getParameterClause() {
    return findChildByClass(SwiftParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftRequirementClause getRequirementClause() {
    return findChildByClass(SwiftRequirementClause.class);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    // The enclosing type is resolved by the shared helper, not from this node's children, and the
    // result may be null.
    return SwiftPsiImplUtil.getContainingClass(this);
  }

  /**
   * Index 2 means getAttributes returned null; it fills the class and method into a
   * two-placeholder message and throws IllegalStateException. Every other index, 0 and 1 from the
   * accept methods, reports parameter 'visitor' of accept as IllegalArgumentException.
   */
  private static void reportNull(int n) {
    Object[] args = new Object[3];
    switch (n) {
      default:
        args[0] = "visitor";
        break;
      case 2:
        args[0] = "com/jetbrains/swift/psi/impl/SwiftSubscriptDeclarationGenImpl";
        break;
    }
    switch (n) {
      default:
        args[1] = "com/jetbrains/swift/psi/impl/SwiftSubscriptDeclarationGenImpl";
        break;
      case 2:
        args[1] = "getAttributes";
        break;
    }
    switch (n) {
      default:
        args[2] = "accept";
        break;
      // For index 2 args[2] stays unset, which is harmless because that message uses only two
      // placeholders.
      case 2:
        break;
    }
    String fmt = String.format(switch (n) { case 2 -> "@NotNull method %s.%s must not return null"; default -> "Argument for @NotNull parameter '%s' of %s.%s must not be null"; }, args);
    throw switch (n) {
      case 2 -> new IllegalStateException(fmt);
      default -> new IllegalArgumentException(fmt);
    };
  }
}
