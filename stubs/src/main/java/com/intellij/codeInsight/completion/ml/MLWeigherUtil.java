// Stand-in for the IDE platform: the machine-learned ranking weigher (none here).
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

public final class MLWeigherUtil {
  private MLWeigherUtil() {
  }

  public static LookupElementWeigher findMLWeigher(CompletionLocation location) {
    return null;
  }
}
