package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.psi.SwiftDeclarationKind

import java.util.EnumSet

/**
 * Fixed set of member declaration kinds. EnumSet keeps membership checks cheap.
 */
private val kinds = EnumSet.of(
  SwiftDeclarationKind.method,
  SwiftDeclarationKind.property,
  SwiftDeclarationKind.subscript,
  SwiftDeclarationKind.typeAlias,
  SwiftDeclarationKind.initializer)
