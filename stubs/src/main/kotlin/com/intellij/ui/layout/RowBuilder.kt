// Stand-in for the IDE platform (UI DSL, version 1): what adds rows (the panel, a row for its nested rows).
package com.intellij.ui.layout

interface RowBuilder {
  fun row(init: Row.() -> Unit): Row

  fun titledRow(title: String, init: Row.() -> Unit): Row
}
