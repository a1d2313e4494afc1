/*
 * A qualified reference forming an import path that resolves to Swift symbols. Its name element is
 * always present and it converts to a non-null qualified name.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftImportPath extends SwiftQualifiedReferenceElement<SwiftImportPath, SwiftSymbol> {

  @Override
  @NotNull PsiElement getNameElement();

  @NotNull QualifiedName getQualifiedName();
}
