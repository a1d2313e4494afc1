/*
 * Root interface for Swift types and type-like objects: accept hands the object to a
 * SwiftTypeVisitor, and each text getter builds a presentation builder and runs it on this object.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface SwiftTypeObject {
  <T> T accept(@NotNull SwiftTypeVisitor<T> visitor);

  /**
   * No getter caches its text; each call builds a new presentation builder.
   */
  default @NotNull @NlsSafe String getDebugPresentation() {
    return new SwiftDebugTypePresentationBuilder().build(this);
  }

  default @NotNull @NlsSafe String getPresentableText() {
    return new SwiftPresentablePresentationBuilder().build(this);
  }

  default @NotNull @NlsSafe String getCanonicalText(@NotNull Project project) {
    return new SwiftCanonicalPresentationBuilder(project).build(this);
  }

  default @NotNull @NlsSafe String getReferenceAdjustedText(@NotNull PsiElement context) {
    return new SwiftGenerateTypePresentationBuilder(context, true, true).build(this);
  }
}
