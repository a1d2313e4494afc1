// Stand-in for the IDE platform: the action of a toolbar decorator button.
package com.intellij.ui;

@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
