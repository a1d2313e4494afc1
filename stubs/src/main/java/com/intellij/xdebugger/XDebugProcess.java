// Stand-in for the IDE platform: only what this program calls.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;

public abstract class XDebugProcess {
  protected ProcessHandler doGetProcessHandler() {
    return null;
  }

  public final ProcessHandler getProcessHandler() {
    return doGetProcessHandler();
  }
}
