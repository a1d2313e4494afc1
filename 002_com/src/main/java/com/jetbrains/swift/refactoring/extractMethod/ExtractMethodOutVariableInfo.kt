/*
 * Holds the name, type and var-or-let flag of one out variable.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.jetbrains.swift.psi.types.SwiftType

class ExtractMethodOutVariableInfo(
  val name: String,
  val type: SwiftType,
  val isVar: Boolean
)
