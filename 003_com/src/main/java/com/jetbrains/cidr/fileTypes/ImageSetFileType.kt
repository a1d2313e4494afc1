package com.jetbrains.cidr.fileTypes

import com.intellij.openapi.fileTypes.DirectoryFileType
import com.jetbrains.cidr.AppCodeBundle
import icons.AppcodeIcons
import javax.swing.Icon

/**
 * Directory file type of an image set (an `.imageset` folder inside an asset catalog): the set is one resource, named
 * by the folder, whatever images it holds.
 */
object ImageSetFileType : DirectoryFileType {
  override fun getName(): String = "Xcode Image Set"

  override fun getDescription(): String = AppCodeBundle.message("filetype.xcode.image.set.description")

  override fun getDefaultExtension(): String = "imageset"

  override fun getIcon(): Icon? = AppcodeIcons.Assets

  override fun isBinary(): Boolean = true

  override fun isReadOnly(): Boolean = true
}
