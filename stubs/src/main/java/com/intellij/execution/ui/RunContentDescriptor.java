// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.ui.content.Content;

public class RunContentDescriptor {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;
  private final String myDisplayName;
  private Content myContent;

  /**
   * The platform's constructors also take the UI component, which this stub does not hold.
   */
  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, String displayName) {
    myConsole = console;
    myProcessHandler = processHandler;
    myDisplayName = displayName;
  }

  public ExecutionConsole getExecutionConsole() {
    return myConsole;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public Content getAttachedContent() {
    return myContent;
  }

  public void setAttachedContent(Content content) {
    myContent = content;
  }
}
