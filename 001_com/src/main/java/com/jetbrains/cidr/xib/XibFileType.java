/*
 * Registers the xib extension as a file type under XibLanguage; as an INativeFileType, opening it
 * in its associated application is handed to IBUtils.openFileInIB, whose boolean result is
 * returned unchanged.
 */
package com.jetbrains.cidr.xib;

import com.intellij.icons.AllIcons;
import com.intellij.ide.highlighter.DomSupportEnabled;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.fileTypes.OCBaseLanguageFileType;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class XibFileType extends OCBaseLanguageFileType implements INativeFileType, DomSupportEnabled {
  public static final Icon ICON = AllIcons.FileTypes.UiForm;

  public static final FileType INSTANCE = new XibFileType();

  protected XibFileType() {
    super(XibLanguage.INSTANCE, "XIB", "XIB files", "XIB files", "xib", ICON, false);
  }

  /**
   * Returning false keeps the fixed ICON instead of an icon supplied by the operating system.
   */
  @Override
  public boolean useNativeIcon() {
    return false;
  }

  @Override
  public boolean openFileInAssociatedApplication(Project project, @NotNull VirtualFile file) {
    return IBUtils.openFileInIB(project, file);
  }
}
