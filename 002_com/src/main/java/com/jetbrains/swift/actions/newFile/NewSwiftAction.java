/*
 * Base for the Swift new-file actions. It passes the Swift file type, title, description and icon
 * to the shared new-file action, and names each new file by appending the ".swift" extension.
 */
package com.jetbrains.swift.actions.newFile;

import com.jetbrains.cidr.lang.actions.newFile.OCNewFileActionBase;
import com.jetbrains.swift.lang.parser.SwiftFileType;

import icons.SwiftIcons;

import org.jetbrains.annotations.NotNull;

public abstract class NewSwiftAction extends OCNewFileActionBase {

  protected NewSwiftAction(String title, String description) {
    super(SwiftFileType.INSTANCE, title, description, SwiftIcons.FileType_Swift);
  }

  @NotNull
  @Override
  protected NewFileNames getNewFileNames(String fileName) {
    // For example, "Foo" becomes "Foo.swift"; the second name is left null.
    return new NewFileNames(fileName + "." + "swift", null);
  }
}
