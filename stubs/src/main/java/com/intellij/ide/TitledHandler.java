// Stand-in for the IDE platform: a refactoring handler that gives the title of the action it runs as.
package com.intellij.ide;

public interface TitledHandler {
  String getActionTitle();
}
