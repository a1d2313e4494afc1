// Stand-in for the C-family engine: priorities of its completion items (a larger value ranks higher).
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;

public enum OCCompletionPriority {
  HIGHEST_PRIORITY(100.0);

  private final double value;

  OCCompletionPriority(double value) {
    this.value = value;
  }

  public double getValue() {
    return value;
  }

  /** The item, ranked with the priority's value. */
  public static LookupElement elementWithPriority(LookupElement element, OCCompletionPriority priority) {
    return PrioritizedLookupElement.withPriority(element, priority.getValue());
  }
}
