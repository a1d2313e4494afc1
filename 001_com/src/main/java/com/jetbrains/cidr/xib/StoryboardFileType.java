/*
 * Declares storyboards as a language file type built on XibLanguage, with extension storyboard and
 * the XIB icon. As a native file type, it opens through IBUtils in Interface Builder when the
 * associated application is requested. One shared instance, INSTANCE, is exposed.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.fileTypes.OCBaseLanguageFileType;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;

/**
 * Storyboards: Interface Builder documents in the XIB dialect of XML, opened in Interface Builder like XIB files.
 */
public class StoryboardFileType extends OCBaseLanguageFileType implements INativeFileType {
  public static final FileType INSTANCE = new StoryboardFileType();

  protected StoryboardFileType() {
    super(XibLanguage.INSTANCE, "Storyboard", "Storyboard files", "Storyboard files", "storyboard", XibFileType.ICON, false);
  }

  @Override
  public boolean useNativeIcon() {
    // False keeps the XIB icon for storyboards instead of a system icon.
    return false;
  }

  @Override
  public boolean openFileInAssociatedApplication(Project project, VirtualFile file) {
    // Returns IBUtils's result as whether the file was opened.
    return IBUtils.openFileInIB(project, file);
  }
}
