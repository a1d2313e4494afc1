// Stand-in for the platform's JSON plug-in: a JSON string; its value unquoted and unescaped.
package com.intellij.json.psi;

public interface JsonStringLiteral extends JsonLiteral {
  String getValue();
}
