// Stand-in for the IDE platform: the categories of the Messages tool window's messages (the values the program's
// build-log listener uses: 3 information, 4 error, 5 warning).
package com.intellij.util.ui;

public interface MessageCategory {
  int INFORMATION = 3;
  int ERROR = 4;
  int WARNING = 5;
}
