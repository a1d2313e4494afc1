// Stand-in for the C-family engine: structural comparison of symbols (used to tell whether a rebuilt table changed).
package com.jetbrains.cidr.lang.symbols;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

public final class DeepEqual {
  private DeepEqual() {
  }

  /** Objects that compare their own fields, handing nested values back to the comparator. */
  public interface Equality<T> {
    boolean deepEqualStep(Comparator c, Object first, Object second);
  }

  /** Compares values, following Equality objects and guarding against cycles. */
  public static final class Comparator {
    private final Map<Object, Object> myVisited = new IdentityHashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean equal(Object first, Object second) {
      if (first == second) return true;
      if (first == null || second == null || first.getClass() != second.getClass()) return false;
      if (myVisited.get(first) == second) return true;
      myVisited.put(first, second);
      if (first instanceof Equality) return ((Equality)first).deepEqualStep(this, first, second);
      return Objects.equals(first, second);
    }
  }
}
