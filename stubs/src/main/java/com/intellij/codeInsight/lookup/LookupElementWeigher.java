// Stand-in for the IDE platform: gives a completion item a comparable weight.
package com.intellij.codeInsight.lookup;

public abstract class LookupElementWeigher {
  private final String id;
  private final boolean negated;
  private final boolean prefixDependent;

  protected LookupElementWeigher(String id, boolean negated, boolean dependsOnPrefix) {
    this.id = id;
    this.negated = negated;
    this.prefixDependent = dependsOnPrefix;
  }

  protected LookupElementWeigher(String id) {
    this(id, false, false);
  }

  public boolean isNegated() { return negated; }
  public boolean isPrefixDependent() { return prefixDependent; }

  public Comparable weigh(LookupElement element, WeighingContext context) {
    return weigh(element);
  }

  public Comparable weigh(LookupElement element) {
    throw new UnsupportedOperationException("weigh not implemented in " + getClass());
  }

  @Override
  public String toString() { return id; }
}
