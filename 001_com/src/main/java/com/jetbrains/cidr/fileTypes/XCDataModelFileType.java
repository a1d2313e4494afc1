/*
 * File type for Core Data models, covering both .xcdatamodel and .xcdatamodeld. When opening a
 * file in the associated application, a .xcdatamodeld bundle is first swapped for a .xcdatamodel
 * child.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.coredata.CoreDataModelFileType;

import org.jetbrains.annotations.NotNull;

public class XCDataModelFileType extends OCNativeFileType {
  public static final FileType INSTANCE = new XCDataModelFileType();

  public XCDataModelFileType() {
    super("xcdatamodel", "Core Data files", "xcdatamodeld", CoreDataModelFileType.ICON);
  }

  @Override
  public boolean openFileInAssociatedApplication(Project project, @NotNull VirtualFile file) {
    // The extension check ignores case.
    if ("xcdatamodeld".equalsIgnoreCase(file.getExtension())) {
      for (VirtualFile child : file.getChildren()) {
        if ("xcdatamodel".equalsIgnoreCase(child.getExtension())) {
          file = child;
          // Only the first matching child in getChildren order is used; if none matches, the
          // bundle itself is opened.
          break;
        }
      }
    }
    return super.openFileInAssociatedApplication(project, file);
  }
}
