/*
 * Holds the fixed tag names recognized in Swift documentation comments in separate groups
 * (general, parameter, return and throw), merges them into one combined list, and lists the
 * characters that may begin a tag line.
 */
package com.jetbrains.swift.codeinsight.documentation

import com.intellij.openapi.util.NlsSafe

/**
 * Built-in tags recognized in Swift documentation comments.
 */
object SwiftBuiltinDocumentationTags {
  @NlsSafe
  val baseTags: List<String> = listOf(
    "Attention",
    "Author",
    "Authors",
    "Bug",
    "Complexity",
    "Copyright",
    "Date",
    "Experiment",
    "Important",
    "Invariant",
    "Note",
    "Postcondition",
    "Precondition",
    "Remark",
    "Remarks",
    "Requires",
    "See",
    "SeeAlso",
    "Since",
    "Todo",
    "Version",
    "Warning"
  )
  @NlsSafe
  val parameterTag: String = "Parameter"
  @NlsSafe
  val parametersTag: String = "Parameters"
  @NlsSafe
  val parameterTags: List<String> = listOf(parameterTag, parametersTag)
  @NlsSafe
  const val returnTag = "Returns"
  @NlsSafe
  const val throwTag = "Throws"

  @NlsSafe
  val allTags: List<String> = baseTags + parameterTags + listOf(
    returnTag,
    throwTag
  )

  @NlsSafe
  val documentationTagsDelimiters: List<Char> = listOf('-', '*', '+')
}
