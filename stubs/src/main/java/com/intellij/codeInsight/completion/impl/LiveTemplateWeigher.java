// Stand-in for the IDE platform: puts live template items first (none are marked as such here).
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

public class LiveTemplateWeigher extends LookupElementWeigher {
  public LiveTemplateWeigher() {
    super("templates", false, false);
  }

  @Override
  public Comparable weigh(LookupElement element) {
    return 0;
  }
}
