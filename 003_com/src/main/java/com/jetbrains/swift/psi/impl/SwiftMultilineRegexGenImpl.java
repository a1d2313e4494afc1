/*
 * Multiline form of a regex literal expression; all behaviour comes from the regex literal base,
 * and this class only overrides visitor dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftMultilineRegex;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftMultilineRegexGenImpl extends SwiftRegexLiteralExpressionGenImpl implements SwiftMultilineRegex {
  public SwiftMultilineRegexGenImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Overriding this sends Swift visitors to visitMultilineRegex instead of the regex literal's
    // own visit method.
    visitor.visitMultilineRegex(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }


}
