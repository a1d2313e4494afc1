// Stand-in for the C-family engine: the type of a C/Objective-C/C++ expression or declaration.
package com.jetbrains.cidr.lang.types;

public abstract class OCType {
  public abstract String getName();

  @Override
  public String toString() {
    return getName();
  }
}
