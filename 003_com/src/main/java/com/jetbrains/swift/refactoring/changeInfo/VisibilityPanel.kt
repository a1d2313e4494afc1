/*
 * Combo-box picker for a Swift access level, pre-selected with the current visibility.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.refactoring.ui.ComboBoxVisibilityPanel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel

class VisibilityPanel(visibility: SwiftAccessLevel, visibilities: Array<SwiftAccessLevel>) :
  ComboBoxVisibilityPanel<SwiftAccessLevel>(visibilities) {

    init {
      // The combo box is disabled when it offers fewer than two choices.
      myComboBox.isEnabled = myComboBox.itemCount > 1
      setVisibility(visibility)
    }
}
