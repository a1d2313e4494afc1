// Stand-in for the IDE platform: the icons an external build system shows (e.g. on its reload action).
package com.intellij.openapi.externalSystem.ui

import javax.swing.Icon

interface ExternalSystemIconProvider {
  val reloadIcon: Icon
}
