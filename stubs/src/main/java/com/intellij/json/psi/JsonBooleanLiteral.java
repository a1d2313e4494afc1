// Stand-in for the platform's JSON plug-in: a JSON true or false.
package com.intellij.json.psi;

public interface JsonBooleanLiteral extends JsonLiteral {
  boolean getValue();
}
