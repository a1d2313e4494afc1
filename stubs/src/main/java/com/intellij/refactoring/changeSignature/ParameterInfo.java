// Stand-in for the IDE platform: one parameter of a changed signature (old index, name, type text, default value).
package com.intellij.refactoring.changeSignature;

public interface ParameterInfo {
  int NEW_PARAMETER = -1;

  String getName();

  int getOldIndex();

  default boolean isNew() {
    return getOldIndex() == NEW_PARAMETER;
  }

  String getDefaultValue();

  void setName(String name);

  String getTypeText();

  boolean isUseAnySingleVariable();

  void setUseAnySingleVariable(boolean b);
}
