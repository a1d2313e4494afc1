/*
 * Describes Core ML model files as an Xcode native file type, with its name and description from
 * CocoaBundle and a data-table icon.
 */
package com.jetbrains.cidr.coreml

import com.intellij.icons.AllIcons
import com.jetbrains.cidr.CocoaBundle
import com.jetbrains.cidr.fileTypes.XcodeNativeFileType

internal object MLModelFileType : XcodeNativeFileType(
  "mlmodel",
  CocoaBundle.message("filetype.xcode.core.ml.model.display.name"),
  CocoaBundle.message("filetype.xcode.core.ml.model.description"),
  "mlmodel",
  AllIcons.Nodes.DataTables
)
