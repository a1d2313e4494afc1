// Stand-in for the platform's JSON plug-in: a JSON array's PSI; its values in order.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class JsonArrayImpl extends JsonValueImpl implements JsonArray {
  public JsonArrayImpl(ASTNode node) {
    super(node);
  }

  @Override
  public List<JsonValue> getValueList() {
    List<JsonValue> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JsonValue) result.add((JsonValue)child);
    }
    return result;
  }
}
