// Stand-in for the C-family engine: a frame of a debugged thread (its debug process and source position).
package com.jetbrains.cidr.execution.debugger;

import com.intellij.xdebugger.XSourcePosition;

public class CidrStackFrame {
  private final CidrDebugProcess myProcess;
  private final XSourcePosition myPosition;

  public CidrStackFrame(CidrDebugProcess process, XSourcePosition position) {
    myProcess = process;
    myPosition = position;
  }

  public CidrDebugProcess getProcess() {
    return myProcess;
  }

  public XSourcePosition getSourcePosition() {
    return myPosition;
  }
}
