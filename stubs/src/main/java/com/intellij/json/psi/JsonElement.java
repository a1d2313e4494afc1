// Stand-in for the platform's JSON plug-in: an element of a JSON file's PSI.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonElement extends PsiElement {
}
