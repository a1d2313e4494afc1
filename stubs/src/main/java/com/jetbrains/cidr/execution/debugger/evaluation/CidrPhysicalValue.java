// Stand-in for the C-family engine: a value shown in the debugger: the backend's variable, the expression that gives
// it, its source position and the types helper of its process.
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;

public class CidrPhysicalValue {
  private final LLValue myVar;
  private final String myEvaluationExpression;
  private final XSourcePosition myPosition;

  public CidrPhysicalValue(LLValue var, String evaluationExpression, XSourcePosition position, CidrDebuggerTypesHelper typesHelper) {
    myVar = var;
    myEvaluationExpression = evaluationExpression;
    myPosition = position;
  }

  public LLValue getVar() {
    return myVar;
  }

  public String getName() {
    return myVar.getName();
  }

  public String getType() {
    return myVar.getType();
  }

  public String getEvaluationExpression() {
    return myEvaluationExpression;
  }

  public XSourcePosition getSourcePosition() {
    return myPosition;
  }
}
