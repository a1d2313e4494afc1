// Stand-in for the C-family engine: one parameter of a changed C function or Objective-C method signature (its
// selector part, name, type and the index it had).
package com.jetbrains.cidr.lang.refactoring.changeSignature;

import com.intellij.refactoring.changeSignature.ParameterInfo;
import com.jetbrains.cidr.lang.types.OCType;

public class OCParameterInfo implements ParameterInfo {
  private final String mySelector;
  private String myName;
  private final OCType myType;
  private final int myOldIndex;
  private final String myDefaultValue;

  public OCParameterInfo(String selector, String name, OCType type, int oldIndex, String defaultValue) {
    mySelector = selector;
    myName = name;
    myType = type;
    myOldIndex = oldIndex;
    myDefaultValue = defaultValue;
  }

  /** The selector part of the parameter (`forKey` of `forKey:`), empty for a function's. */
  public String getSelector() {
    return mySelector;
  }

  public OCType getType() {
    return myType;
  }

  /** The parameter's name, or null for a selector part without a parameter. */
  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  @Override
  public int getOldIndex() {
    return myOldIndex;
  }

  @Override
  public String getDefaultValue() {
    return myDefaultValue;
  }

  @Override
  public String getTypeText() {
    return myType == null ? "" : myType.getName();
  }

  @Override
  public boolean isUseAnySingleVariable() {
    return false;
  }

  @Override
  public void setUseAnySingleVariable(boolean b) {
  }
}
