/*
 * Carries the name, type and var flag of an output variable.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.jetbrains.swift.psi.types.SwiftType

class ExtractMethodOutVariableInfo(val name: String, val type: SwiftType, val isVar: Boolean)
