/*
 * Writes the complete Swift hash(into:) method as text: specifiers, a header, an optional opening
 * line, one combine call per property, and a closing brace.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import java.util.EnumSet
import com.jetbrains.swift.codeinsight.presentation

class SwiftGenerateHashIntoGenerator(private val hasherParameterTypeText: String) : SwiftGenerateHashValueGenerator {

  override fun generateHashValue(candidate: SwiftGenerateEqualsHashValueElement,
                                 shouldHashType: Boolean,
                                 hashSpecifiers: EnumSet<SwiftDeclarationSpecifiers>,
                                 shouldCallSuperHash: Boolean): String = buildString {
    // Any specifier text comes before func.
    append(hashSpecifiers.presentation(true))
    append("func hash(into hasher: inout $hasherParameterTypeText) {\n")
    // A super call takes precedence over type hashing; at most one of the two lines is emitted.
    val classHash = when {
      shouldCallSuperHash -> {
        listOf("super.hash(into: &hasher)")
      }
      shouldHashType -> {
        listOf("hasher.combine(ObjectIdentifier(type(of: self)))")
      }
      else -> {
        emptyList()
      }
    }
    // With shouldHashType and properties a and b, the body lines are
    // hasher.combine(ObjectIdentifier(type(of: self))), hasher.combine(a) and hasher.combine(b).
    // Each line ends with a newline, with no indentation added.
    val properties = candidate.properties.map(::getHasherString)
    val lines = classHash + properties

    for (line in lines) {
      append(line)
      append('\n')
    }
    append("}")
  }

  @NlsSafe
  private fun getHasherString(
    hasherString: SwiftVariableSymbol
  ): String {
    val name = hasherString.name
    // The property name is escaped for use as an unqualified reference.
    return "hasher.combine(${SwiftNameUtil.escapeName(name, EscapeKind.nonQualifiedRef)})"
  }
}
