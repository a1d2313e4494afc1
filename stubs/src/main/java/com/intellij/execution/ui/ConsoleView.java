// Stand-in for the IDE platform: a console a process is attached to and text is printed into.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;

public interface ConsoleView extends ExecutionConsole, Disposable {
  void print(String text, ConsoleViewContentType contentType);

  void attachToProcess(ProcessHandler processHandler);

  JComponent getComponent();

  AnAction[] createConsoleActions();
}
