// Stand-in for the platform's JSON plug-in: a JSON array.
package com.intellij.json.psi;

import java.util.List;

public interface JsonArray extends JsonValue {
  List<JsonValue> getValueList();
}
