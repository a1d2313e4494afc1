/*
 * One identifier segment of a DocC symbol reference, exposing an optional call signature and
 * several text forms of the identifier.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftDoccSymbolIdentifier extends SwiftPsiElement {

  @Nullable
  SwiftDoccSymbolIdentifierCallSignature getDoccSymbolIdentifierCallSignature();

  @Nullable
  String getSwiftReferenceText();
  @Nullable
  String getSwiftFunctionSignatureText();
  @Nullable
  String getDoccTypeQualifier();
  @Nullable
  String getDoccUSRQualifier();
  /**
   * This is the only text accessor declared non-null; the Swift reference, signature and qualifier
   * texts may each be null.
   */
  @NotNull
  String getDoccReferenceText();
}
