// Stand-in for the IDE platform: the items and parameters when a single item could be inserted automatically.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class AutoCompletionContext {
  private final CompletionParameters parameters;
  private final LookupElement[] items;

  public AutoCompletionContext(CompletionParameters parameters, LookupElement[] items) {
    this.parameters = parameters;
    this.items = items;
  }

  public CompletionParameters getParameters() { return parameters; }
  public LookupElement[] getItems() { return items; }
}
