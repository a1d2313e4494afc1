// Stand-in for the IDE platform: the kind of a node of the Messages tree.
package com.intellij.ide.errorTreeView;

import com.intellij.util.ui.MessageCategory;

public enum ErrorTreeElementKind {
  INFO, ERROR, WARNING, GENERIC;

  public static ErrorTreeElementKind convertMessageFromCompilerErrorType(int type) {
    return switch (type) {
      case MessageCategory.ERROR -> ERROR;
      case MessageCategory.WARNING -> WARNING;
      case MessageCategory.INFORMATION -> INFO;
      default -> GENERIC;
    };
  }
}
