// Stand-in for the IDE platform (UI DSL, version 1): a component placed in a cell of a panel.
package com.intellij.ui.layout

import javax.swing.JComponent

class CellBuilder<T : JComponent>(val component: T)
