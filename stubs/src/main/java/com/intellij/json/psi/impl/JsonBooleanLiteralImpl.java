// Stand-in for the platform's JSON plug-in: a JSON true or false's PSI.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.lang.ASTNode;

public class JsonBooleanLiteralImpl extends JsonValueImpl implements JsonBooleanLiteral {
  public JsonBooleanLiteralImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean getValue() {
    return "true".equals(getText());
  }
}
