/*
 * Custom attribute node over SwiftCustomAttributeImpl. It adds visitor dispatch and access to an
 * optional qualifier child. A SwiftVisitor reaches visitCustomAttribute, and other visitors are
 * handed to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributeQualifier;
import com.jetbrains.swift.psi.SwiftCustomAttribute;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCustomAttributeGenImpl extends SwiftCustomAttributeImpl implements SwiftCustomAttribute {

  public SwiftCustomAttributeGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Called directly with a SwiftVisitor, or from the PsiElementVisitor overload once the
   * instanceof check succeeds.
   */
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCustomAttribute(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftAttributeQualifier getQualifier() {
    // `@Module.Wrapper`: the qualifier is the attribute qualifier child, if any.
    return findChildByClass(SwiftAttributeQualifier.class);
  }
}
