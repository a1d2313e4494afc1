// Stand-in for the C-family engine: evaluates expressions in a frame (through the debugger backend, absent here).
package com.jetbrains.cidr.execution.debugger;

public abstract class CidrEvaluator {
  protected final CidrStackFrame myFrame;

  protected CidrEvaluator(CidrStackFrame frame) {
    myFrame = frame;
  }
}
