/*
 * Metatype element exposing its base type through two accessors and a required name element.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface SwiftMetaTypeElement extends SwiftTypeElement {

  @NotNull
  SwiftTypeElement getTypeElement();

  @NotNull
  SwiftTypeElement getComponent();

  @NotNull
  PsiElement getNameElement();
}
