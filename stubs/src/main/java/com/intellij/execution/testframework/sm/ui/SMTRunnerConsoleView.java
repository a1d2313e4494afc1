// Stand-in for the IDE platform: the console of a test run: its text (what the process printed that is no test
// event) and its results view (the test tree).
package com.intellij.execution.testframework.sm.ui;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.ui.ExecutionConsole;

public class SMTRunnerConsoleView implements ExecutionConsole {
  private final SMTestRunnerResultsForm myResultsViewer = new SMTestRunnerResultsForm();
  private final StringBuilder myText = new StringBuilder();

  public SMTRunnerConsoleView(TestConsoleProperties properties) {
  }

  public SMTestRunnerResultsForm getResultsViewer() {
    return myResultsViewer;
  }

  public synchronized void print(String text) {
    myText.append(text);
  }

  public synchronized String getText() {
    return myText.toString();
  }
}
