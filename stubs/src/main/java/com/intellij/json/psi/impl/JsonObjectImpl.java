// Stand-in for the platform's JSON plug-in: a JSON object's PSI; its properties in order.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.ASTNode;

import java.util.List;

public class JsonObjectImpl extends JsonValueImpl implements JsonObject {
  public JsonObjectImpl(ASTNode node) {
    super(node);
  }

  @Override
  public List<JsonProperty> getPropertyList() {
    return findChildrenByType(com.intellij.json.JsonElementTypes.PROPERTY);
  }
}
