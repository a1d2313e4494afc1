// Stand-in for the IDE platform: why the formatter runs.
package com.intellij.formatting;

public enum FormattingMode { REFORMAT, ADJUST_INDENT, ADJUST_INDENT_ON_ENTER }
