// Stand-in for the IDE platform: how an inspection problem is shown.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, LIKE_UNKNOWN_SYMBOL, LIKE_DEPRECATED, LIKE_MARKED_FOR_REMOVAL, LIKE_UNUSED_SYMBOL, ERROR, WARNING,
  GENERIC_ERROR, INFO, WEAK_WARNING, INFORMATION, POSSIBLE_PROBLEM
}
