// Stand-in for the IDE platform: whether a debugger evaluates an expression or a code fragment.
package com.intellij.xdebugger.evaluation;

public enum EvaluationMode {
  EXPRESSION, CODE_FRAGMENT
}
