// Stand-in for the IDE platform: told when a move refactoring finished.
package com.intellij.refactoring.move;

public interface MoveCallback {
  void refactoringCompleted();
}
