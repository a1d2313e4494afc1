// Stand-in for the C-family engine: what a compiler's switches say about the language it compiles.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;

import java.util.List;

public final class OCCompilerBase {
  private OCCompilerBase() {
  }

  /** The language a {@code -x LANGUAGE} switch chooses (the last one wins); else what the compiler kind tells. */
  public static OCLanguageKind resolveLanguage(OCCompilerKind kind, List<String> switches) {
    OCLanguageKind result = null;
    for (int i = 0; i < switches.size(); i++) {
      String each = switches.get(i);
      String value = each.equals("-x") && i + 1 < switches.size() ? switches.get(++i) : each.startsWith("-x") && each.length() > 2 ? each.substring(2) : null;
      if (value == null) continue;
      switch (value) {
        case "c" -> result = CLanguageKind.C;
        case "c++" -> result = CLanguageKind.CPP;
        case "objective-c" -> result = CLanguageKind.OBJ_C;
        case "objective-c++" -> result = CLanguageKind.OBJ_CPP;
        default -> {
        }
      }
    }
    return result != null ? result : kind.resolveLanguage(switches);
  }
}
