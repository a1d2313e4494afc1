/*
 * Builds a one-line label for a Swift extension declaration. The label joins four parts in order:
 * the extended type name, its inheritance list, its `where` requirements, and an optional doc
 * comment. Each part becomes an empty string when its clause is missing. Only
 * `getPresentableText(Boolean)` is public; the private helpers each render one clause.
 */
@file:JvmName("SwiftExtensionPresentationUtils")

package com.jetbrains.swift.lang

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMark
import com.jetbrains.swift.psi.SwiftConformanceRequirement
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftRequirement
import com.jetbrains.swift.psi.SwiftRequirementClause
import com.jetbrains.swift.psi.SwiftSameTypeRequirement
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

@NlsSafe
fun SwiftExtensionDeclaration.getPresentableText(showDocString: Boolean): String {
  // Without a base type reference, the literal word "extension" stands in for the type name.
  val typeName = baseClassReference?.text ?: "extension"
  val inheritanceText = typeInheritanceClause?.getPresentableText() ?: ""
  val requirementText = requirementClause?.getPresentableText() ?: ""
  val docStr = if (showDocString) {
    getDocString() ?: ""
  } else ""

  // Example: `Array: Equatable where Element == Int // doc`.
  return "${typeName}${inheritanceText}${requirementText}${docStr}"
}

@NlsSafe
private fun SwiftRequirementClause.getPresentableText(): String {
  // Requirements whose helper returns null are dropped from the comma-separated list.
  return " where " + requirementList.mapNotNull { it.getPresentableText() }.joinToString(", ")
}

@NlsSafe
private fun SwiftRequirement.getPresentableText(): String? {
  val firstPart = targetTypeElement.text
  // A missing right-hand type makes the `?: return null` leave the whole function, so that
  // requirement is omitted.
  val secondPart = when (this) {
    is SwiftConformanceRequirement -> ": ${superTypeElement?.text ?: return null}"
    is SwiftSameTypeRequirement -> " == ${expectedTypeElement?.text ?: return null}"
    else -> {
      // Requirement kinds other than conformance and same-type are logged as errors and skipped.
      OCLog.LOG.error("Unknown requirement type $this")
      return null
    }
  }
  return "$firstPart$secondPart"
}

@NlsSafe
private fun SwiftTypeInheritanceClause.getPresentableText(): String {
  // Renders as `: A, B`, with the ": " used as the prefix.
  return typeElementList.joinToString(", ", ": ") { it.text }
}

@NlsSafe
private fun SwiftExtensionDeclaration.getDocString() : String? {
  val comment = (swiftSymbol as? SwiftExtensionSymbol)?.docString
  // Mark-style comments are excluded; any other doc string is appended as ` // text`.
  return if (comment != null && !OCMark.isMarkCommentText(comment)) " // $comment" else null
}
