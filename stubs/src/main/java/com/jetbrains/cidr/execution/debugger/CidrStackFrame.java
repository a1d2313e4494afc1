// Stand-in for the C-family engine: a frame of a debugged thread (its debug process and source position).
package com.jetbrains.cidr.execution.debugger;

import com.intellij.xdebugger.XSourcePosition;

public class CidrStackFrame {
  private final XSourcePosition myPosition;

  public CidrStackFrame(CidrDebugProcess process, XSourcePosition position) {
    myPosition = position;
  }

  public XSourcePosition getSourcePosition() {
    return myPosition;
  }
}
