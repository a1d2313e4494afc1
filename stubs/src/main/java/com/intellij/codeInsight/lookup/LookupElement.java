// Stand-in for the IDE platform: one item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class LookupElement extends UserDataHolderBase {
  public abstract String getLookupString();

  public Object getObject() {
    return this;
  }

  public void handleInsert(com.intellij.codeInsight.completion.InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
