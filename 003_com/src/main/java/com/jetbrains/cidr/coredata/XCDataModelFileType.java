/*
 * Directory file type for Core Data model bundles, whose default extension is xcdatamodeld. When
 * one is opened in the associated application, it hands over an inner xcdatamodel directory
 * instead, if the bundle has one.
 */
package com.jetbrains.cidr.coredata;

import com.intellij.openapi.fileTypes.DirectoryFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.fileTypes.XcodeNativeFileType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class XCDataModelFileType extends XcodeNativeFileType implements DirectoryFileType {
  public static final FileType INSTANCE = new XCDataModelFileType();

  @NlsSafe
  private static final String NAME = "Core Data";

  @NonNls private static final String DEFAULT_EXTENSION = "xcdatamodeld";
  @NonNls private static final String INNER_EXTENSION = "xcdatamodel";

  private XCDataModelFileType() {
    super(INNER_EXTENSION, NAME, NAME, DEFAULT_EXTENSION, CoreDataModelFileType.ICON);
  }

  @Override
  public boolean openFileInAssociatedApplication(@NotNull Project project, @NotNull VirtualFile file) {
    // A .xcdatamodeld bundle is replaced by its first child with the xcdatamodel extension, in
    // getChildren order. Comparisons ignore case, and a child without an extension never matches.
    // If no child matches, the bundle itself is passed on unchanged.
    if (DEFAULT_EXTENSION.equalsIgnoreCase(file.getExtension())) {
      for (VirtualFile each : file.getChildren()) {
        if (INNER_EXTENSION.equalsIgnoreCase(each.getExtension())) {
          file = each;
          break;
        }
      }
    }
    return super.openFileInAssociatedApplication(project, file);
  }
}
