/*
 * Parameter of a function, subscript or initializer, modelled as a variable. It has attributes,
 * internal and optional external name patterns, an optional type annotation and initializer, an
 * ellipsis, and modifier elements.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftParameter extends SwiftVariable, SwiftDeclarationOwner {

  @NotNull
  SwiftAttributes getAttributes();

  @Nullable
  SwiftEllipsis getEllipsis();

  @Nullable
  SwiftInitializer getInitializer();

  @Nullable
  SwiftParameterTypeAnnotation getParameterTypeAnnotation();

  /**
   * Narrowed to a non-null pattern, so every parameter has an internal name element, while the
   * external name may be null.
   */
  @NotNull
  @Override
  SwiftPattern getNameIdentifier();

  @Nullable
  SwiftPattern getExternalNameIdentifier();

  boolean isEllipsis();

  boolean isInout();

  @NotNull
  List<PsiElement> getModifiers();

  /**
   * @return 0-based index
   */
  int getIndex();

  boolean isOptional();

  /**
   * @return function/subscript/initializer corresponding to this parameter.
   */
  @Nullable
  PsiElement getParameterOwner();
}
