/*
 * An argument list written in brackets, which overrides the parent method to return its argument
 * list items.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftBracketArgumentList extends SwiftArgumentList {

  @NotNull
  @Override
  List<SwiftArgumentListItem> getArgumentList();
}
