// Stand-in for the platform's JSON plug-in: a JSON string's PSI; its value without the quotes, escapes resolved.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ASTNode;

public class JsonStringLiteralImpl extends JsonValueImpl implements JsonStringLiteral {
  public JsonStringLiteralImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getValue() {
    String text = getText();
    int end = text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length();
    StringBuilder result = new StringBuilder();
    for (int i = 1; i < end; i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= end) {
        result.append(c);
        continue;
      }
      char e = text.charAt(++i);
      switch (e) {
        case 'n': result.append('\n'); break;
        case 't': result.append('\t'); break;
        case 'r': result.append('\r'); break;
        case 'b': result.append('\b'); break;
        case 'f': result.append('\f'); break;
        case 'u':
          if (i + 4 < end) {
            result.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
            i += 4;
          }
          break;
        default: result.append(e);
      }
    }
    return result.toString();
  }
}
