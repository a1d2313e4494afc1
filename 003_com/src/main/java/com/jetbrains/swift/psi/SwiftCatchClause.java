/*
 * A catch clause with its catch items, an optional code block, and a flag marking a default catch.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCatchClause extends SwiftDeclarationOwner
{
  @NotNull
  List<SwiftCatchItem> getCatchItems();

  boolean isDefaultCatch();

  @Nullable
  SwiftCodeBlock getCodeBlock();
}
