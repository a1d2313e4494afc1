// Stand-in for the C-family engine: the build tool window's message tree as the build log fills it.
package com.jetbrains.cidr.execution.build;

import com.intellij.pom.Navigatable;

public interface MessageViewAdapter {
  void addMessage(BuildMessage message, BuildMessage parentMessage, boolean groupByFiles);

  void closeSection(BuildMessage sectionMessage);

  void unfoldAllWarnings();

  void addMessage(int category, String group, String message, Navigatable navigatable);

  /** A message at a place in a file (line and column 0-based, -1 if unknown). */
  default void addMessage(int category, String message, String fileName, int line, int column, String fileString) {
    addMessage(category, fileName, message, new Navigatable() { });
  }
}
