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

public class ConsoleViewImpl implements ExecutionConsole {
  private final StringBuilder myText = new StringBuilder();

  public ConsoleViewImpl(Project project, GlobalSearchScope searchScope, boolean viewer, boolean usePredefinedMessageFilter) {
  }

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

  public String getText() {
    synchronized (myText) {
      return myText.toString();
    }
  }
}
