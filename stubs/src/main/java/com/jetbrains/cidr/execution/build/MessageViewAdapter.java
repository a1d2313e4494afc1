// Stand-in for the C-family engine: the build tool window's message tree as the build log fills it.
package com.jetbrains.cidr.execution.build;

import com.intellij.pom.Navigatable;

public interface MessageViewAdapter {
  void addMessage(BuildMessage message, BuildMessage parentMessage, boolean groupByFiles);

  void closeSection(BuildMessage sectionMessage);

  void unfoldAllWarnings();

  void addMessage(int category, String group, String message, Navigatable navigatable);
}
