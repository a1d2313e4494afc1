/*
 * A qualified reference that is generic in its qualifier PSI type and in its resolved symbol type,
 * and joins the Swift and OC reference contracts. Name and raw name are narrowed to non-null,
 * while the qualifier and the generic argument clause may be null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftQualifiedReferenceElement<Qualifier extends SwiftPsiElement, T extends SwiftSymbol> extends SwiftReferenceElement<T>, OCReference<T> {
  @Override
  @NotNull String getName();

  @Override
  @NotNull String getRawName();

  @Nullable SwiftGenericArgumentClause getGenericArgumentClause();

  @Nullable Qualifier getQualifier();
}
