/*
 * Parameter clause for closures that adds a closure-parameter list next to the inherited parameter
 * list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftClosureParameterClause extends SwiftParameterClause {

  @NotNull
  List<SwiftClosureParameter> getClosureParameterList();
}
