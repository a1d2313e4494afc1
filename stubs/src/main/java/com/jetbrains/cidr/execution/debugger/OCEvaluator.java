// Stand-in for the C-family engine: the evaluator of C-family (and, reused, Swift) expressions in a frame.
package com.jetbrains.cidr.execution.debugger;

public class OCEvaluator extends CidrEvaluator {
  public OCEvaluator(CidrStackFrame frame) {
    super(frame);
  }
}
