/*
 * Parenthesized argument list whose getArgumentList is declared to return a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftParenthesizedArgumentList extends SwiftArgumentList {
  @Override
  @NotNull
  List<SwiftArgumentListItem> getArgumentList();
}
