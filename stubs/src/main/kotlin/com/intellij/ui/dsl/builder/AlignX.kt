// Stand-in for the IDE platform (UI DSL, version 2): how a cell's component is aligned across its column.
package com.intellij.ui.dsl.builder

sealed interface AlignX {
  object LEFT : AlignX
  object CENTER : AlignX
  object RIGHT : AlignX
  object FILL : AlignX
}
