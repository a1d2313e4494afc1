// Stand-in for the C-family engine: shows a debugger value (its type and value text).
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;

public class ValueRenderer {
  protected final CidrPhysicalValue myValue;

  public ValueRenderer(CidrPhysicalValue value) {
    myValue = value;
  }

  public String getDisplayType() {
    return myValue.getVar().getDisplayType();
  }
}
