// Stand-in for the platform's JSON plug-in: a JSON file's PSI; its top-level value is its first value.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;

public class JsonFileImpl extends PsiFileBase implements JsonFile {
  public JsonFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, JsonLanguage.INSTANCE);
  }

  @Override
  public JsonValue getTopLevelValue() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JsonValue) return (JsonValue)child;
    }
    return null;
  }
}
