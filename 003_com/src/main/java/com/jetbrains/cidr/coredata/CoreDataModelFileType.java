/*
 * Defines a single XML-based file type for Core Data model files. A file is recognized by where it
 * sits rather than by its extension: isMyFileType accepts only a file named contents whose parent
 * directory has the xcdatamodel extension.
 */
package com.jetbrains.cidr.coredata;

import com.intellij.icons.AllIcons;
import com.intellij.ide.highlighter.DomSupportEnabled;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.CocoaBundle;
import com.jetbrains.cidr.fileTypes.OCBaseLanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class CoreDataModelFileType extends OCBaseLanguageFileType implements FileTypeIdentifiableByVirtualFile, DomSupportEnabled {
  /**
   * This icon is shared with XCDataModelFileType, so the bundle and its inner model file show the
   * same icon.
   */
  public static final Icon ICON = AllIcons.Nodes.DataTables;
  public static final CoreDataModelFileType INSTANCE = new CoreDataModelFileType();

  private CoreDataModelFileType() {
    super(
      XMLLanguage.INSTANCE, "Core Data model",
      CocoaBundle.message("filetype.xcode.core.data.model.display.name"),
      CocoaBundle.message("filetype.xcode.core.data.model.description"),
      "", ICON,
      true
    );
  }

  public static boolean isCoreDataModelFile(@NotNull VirtualFile file) {
    VirtualFile parent = file.getParent();
    // Example: Model.xcdatamodel/contents matches, while a contents file with no parent or one
    // directly inside Model.xcdatamodeld does not; name and extension comparisons follow
    // FileUtilRt's file-name rules.
    return (FileUtilRt.fileNameEquals(file.getName(), "contents")) && (parent != null) && FileUtilRt.extensionEquals(parent.getName(), "xcdatamodel");
  }

  @Override
  public boolean isMyFileType(@NotNull VirtualFile file) {
    return isCoreDataModelFile(file);
  }
}
