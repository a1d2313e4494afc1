/*
 * Parameter clause that gives its parameters as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftParameterClause extends SwiftPsiElement {

  @NotNull
  List<SwiftParameter> getParameterList();
}
