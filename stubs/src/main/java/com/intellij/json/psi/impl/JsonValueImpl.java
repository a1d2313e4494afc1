// Stand-in for the platform's JSON plug-in: a JSON value's PSI (the base of the stand-in PSI classes; numbers and null).
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;

public class JsonValueImpl extends ASTWrapperPsiElement implements JsonValue {
  public JsonValueImpl(ASTNode node) {
    super(node);
  }
}
