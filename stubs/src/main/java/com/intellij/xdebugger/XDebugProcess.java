// Stand-in for the IDE platform: the debugger side of a debug session.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;

public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public XDebugSession getSession() {
    return mySession;
  }

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }

  protected ProcessHandler doGetProcessHandler() {
    return null;
  }

  /**
   * Null passes through here, where the platform substitutes a default handler.
   */
  public final ProcessHandler getProcessHandler() {
    return doGetProcessHandler();
  }

  public void stop() {
  }
}
