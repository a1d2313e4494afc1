// Stand-in for the platform's JSON plug-in: a JSON literal (a string, a number, true, false, null).
package com.intellij.json.psi;

public interface JsonLiteral extends JsonValue {
}
