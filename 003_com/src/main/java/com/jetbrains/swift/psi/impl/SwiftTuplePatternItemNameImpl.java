/*
 * Makes a tuple pattern item name act as a reference: the first child is the name element,
 * resolution uses SwiftTuplePatternItemNameReference and the canonical text is the name.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTuplePatternItemNameReference;
import com.jetbrains.swift.psi.SwiftTuplePatternItemName;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTuplePatternItemNameImpl extends SwiftReferenceElementBase<SwiftSymbol> implements SwiftTuplePatternItemName {
  public SwiftTuplePatternItemNameImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PsiElement getNameElement() {
    return getFirstChild();
  }

  @Override
  public @NotNull SwiftReference<? extends SwiftSymbol> createSwiftReference() {
    return new SwiftTuplePatternItemNameReference(this);
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    // Makes the absolute range relative to the text offset: a name at 40..45 with text offset 40
    // gives 0..5.
    return getTextRange().shiftRight(-getTextOffset());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getName();
  }

  @Override
  public @NotNull String getName() {
    // Throws NullPointerException if the superclass reports no name, so getCanonicalText never
    // returns null.
    return Objects.requireNonNull(super.getName());
  }
}
