/*
 * PSI node for a multiline parameters tag; its only behaviour is visitor dispatch, with no child
 * accessors.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftMultilineParametersTag;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftMultilineParametersTagGenImpl extends SwiftPsiElementImpl implements SwiftMultilineParametersTag {
  public SwiftMultilineParametersTagGenImpl(@NotNull ASTNode node) { super(node); }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitMultilineParametersTag(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only a SwiftVisitor gets the tag-specific callback; other visitors get the generic element
    // behaviour.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }


}
