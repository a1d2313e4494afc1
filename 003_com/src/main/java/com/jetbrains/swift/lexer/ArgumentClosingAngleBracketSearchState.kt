/*
 * Three outcomes of scanning for closing angle brackets and question marks.
 */
package com.jetbrains.swift.lexer

internal enum class ArgumentClosingAngleBracketSearchState {
  FoundOnlyOneOrMoreClosingAngleBracketsAndZeroOrMoreQuestionMarks,
  FoundOnlyZeroOrMoreQuestionMarks,
  FoundCharThatIsNeitherQuestionMarkNorClosingAngleBracket
}
