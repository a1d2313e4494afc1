/*
 * A parameter treated as a variable that also owns declarations. It exposes nullable attributes,
 * an initializer and a type annotation, plus external and internal name patterns, and flags for
 * ellipsis, inout and optional. getNameIdentifier narrows the platform result to a SwiftPattern,
 * while getIndex and getParameterOwner place the parameter within its owner.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface SwiftParameter extends SwiftVariable, SwiftDeclarationOwner {
  @Nullable SwiftAttributes getAttributes();
  @Nullable SwiftInitializer getInitializer();
  @Nullable SwiftTypeAnnotation getTypeAnnotation();
  @Override
  @Nullable SwiftPattern getNameIdentifier();

  /**
   * The same as getNameIdentifier, under the name some callers use.
   */
  default @Nullable SwiftPattern getNameIdentifier_2() {
    return getNameIdentifier();
  }
  @Nullable SwiftPattern getExternalNameIdentifier();
  @Nullable SwiftPattern getInternalNameIdentifier();

  boolean isEllipsis();
  boolean isInout();
  int getIndex();
  boolean isOptional();

  @Nullable PsiElement getParameterOwner();
}
