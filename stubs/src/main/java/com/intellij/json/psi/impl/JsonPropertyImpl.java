// Stand-in for the platform's JSON plug-in: a JSON property's PSI: its name (the unquoted string before the colon) and
// its value.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

/**
 * Renaming throws here, where the plug-in's property replaces its name string.
 */
public class JsonPropertyImpl extends ASTWrapperPsiElement implements JsonProperty {
  public JsonPropertyImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    PsiElement first = getFirstChild();
    return first instanceof JsonStringLiteral ? ((JsonStringLiteral)first).getValue() : null;
  }

  @Override
  public JsonValue getValue() {
    boolean afterName = false;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JsonValue) {
        if (afterName) return (JsonValue)child;
        afterName = true;
      }
    }
    return null;
  }

  @Override
  public PsiElement setName(String name) {
    throw new UnsupportedOperationException("rename of a JSON property");
  }
}
