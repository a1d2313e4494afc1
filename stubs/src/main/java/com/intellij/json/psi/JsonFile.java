// Stand-in for the platform's JSON plug-in: a JSON file's PSI and its top-level value.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends PsiFile {
  JsonValue getTopLevelValue();
}
