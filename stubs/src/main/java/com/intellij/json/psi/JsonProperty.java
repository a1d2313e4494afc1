// Stand-in for the platform's JSON plug-in: a property ("name": value) of a JSON object.
package com.intellij.json.psi;

import com.intellij.psi.PsiNamedElement;

public interface JsonProperty extends JsonElement, PsiNamedElement {
  JsonValue getValue();
}
