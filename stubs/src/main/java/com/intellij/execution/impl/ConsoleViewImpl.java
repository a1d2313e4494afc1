// Stand-in for the IDE platform: a run console: it keeps the text the attached process prints (standard output and
// error, in the order they come).
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.search.GlobalSearchScope;

public class ConsoleViewImpl implements com.intellij.execution.ui.ConsoleView {
  private final StringBuilder myText = new StringBuilder();

  public ConsoleViewImpl(Project project, GlobalSearchScope searchScope, boolean viewer, boolean usePredefinedMessageFilter) {
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
        synchronized (myText) {
          myText.append(event.getText());
        }
      }
    });
  }

  /** Prints the text as if the process had (the content type makes no difference to the text kept). */
  @Override
  public void print(String text, com.intellij.execution.ui.ConsoleViewContentType contentType) {
    synchronized (myText) {
      myText.append(text);
    }
  }

  @Override
  public javax.swing.JComponent getComponent() {
    return new javax.swing.JPanel();
  }

  /** The console's own toolbar actions (scroll, clear, ...): none here. */
  @Override
  public com.intellij.openapi.actionSystem.AnAction[] createConsoleActions() {
    return new com.intellij.openapi.actionSystem.AnAction[0];
  }

  @Override
  public void dispose() {
  }

  public String getText() {
    synchronized (myText) {
      return myText.toString();
    }
  }
}
