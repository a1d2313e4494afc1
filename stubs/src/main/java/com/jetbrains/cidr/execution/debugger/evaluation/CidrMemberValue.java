// Stand-in for the C-family engine: a value that is a member (property, field) of another value.
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;

public class CidrMemberValue extends CidrPhysicalValue {
  private final CidrPhysicalValue myParent;

  public CidrMemberValue(LLValue var, String evaluationExpression, XSourcePosition position, CidrDebuggerTypesHelper typesHelper,
                         CidrPhysicalValue parent) {
    super(var, evaluationExpression, position, typesHelper);
    myParent = parent;
  }

  public CidrPhysicalValue getParent() {
    return myParent;
  }
}
