/*
 * Holds call arguments and returns them as a list of items that is never null.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftArgumentList extends SwiftPsiElement
{

  @NotNull
  List<SwiftArgumentListItem> getArgumentList();
}
