// Stand-in for the IDE platform (UI DSL, version 2): the gap after a cell.
package com.intellij.ui.dsl.builder

enum class RightGap { SMALL, COLUMNS }
