// Stand-in for the IDE platform: a completion item with a priority, explicit proximity or grouping.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  private final double priority;
  private final int explicitProximity;
  private final int grouping;

  private PrioritizedLookupElement(T delegate, double priority, int explicitProximity, int grouping) {
    super(delegate);
    this.priority = priority;
    this.explicitProximity = explicitProximity;
    this.grouping = grouping;
  }

  public double getPriority() { return priority; }
  public int getExplicitProximity() { return explicitProximity; }
  public int getGrouping() { return grouping; }

  private static <T extends LookupElement> PrioritizedLookupElement<T> of(T element) {
    @SuppressWarnings("unchecked")
    PrioritizedLookupElement<T> p = element instanceof PrioritizedLookupElement ? (PrioritizedLookupElement<T>)element : null;
    return p;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    PrioritizedLookupElement<LookupElement> p = of(element);
    return p != null ? new PrioritizedLookupElement<>(p.getDelegate(), priority, p.explicitProximity, p.grouping) : new PrioritizedLookupElement<>(element, priority, 0, 0);
  }

  public static LookupElement withExplicitProximity(LookupElement element, int proximity) {
    PrioritizedLookupElement<LookupElement> p = of(element);
    return p != null ? new PrioritizedLookupElement<>(p.getDelegate(), p.priority, proximity, p.grouping) : new PrioritizedLookupElement<>(element, 0, proximity, 0);
  }

  public static LookupElement withGrouping(LookupElement element, int grouping) {
    PrioritizedLookupElement<LookupElement> p = of(element);
    return p != null ? new PrioritizedLookupElement<>(p.getDelegate(), p.priority, p.explicitProximity, grouping) : new PrioritizedLookupElement<>(element, 0, 0, grouping);
  }
}
