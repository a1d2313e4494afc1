// Stand-in for the C-family engine: a variable of a debugged frame as the debugger backend reports it (name, type,
// the type shown, its kind).
package com.jetbrains.cidr.execution.debugger.backend;

public class LLValue {
  public enum TypeClass { BUILTIN, POINTER, OBJC_POINTER, CLASS_STRUCT, ENUM, ARRAY, OTHER }

  private final String myName;
  private final String myType;
  private final String myDisplayType;

  public LLValue(String name, String type, String displayType, TypeClass typeClass) {
    myName = name;
    myType = type;
    myDisplayType = displayType;
  }

  public String getName() {
    return myName;
  }

  public String getType() {
    return myType;
  }

  public String getDisplayType() {
    return myDisplayType;
  }
}
