// Stand-in for the C-family engine: a template argument that is a constant value (an Integer or a Boolean).
package com.jetbrains.cidr.lang.types;

public class OCConstantTypeArgument implements OCTypeArgument {
  private final Object myValue;

  public OCConstantTypeArgument(Object value) {
    myValue = value;
  }

  public Object getValue() {
    return myValue;
  }
}
