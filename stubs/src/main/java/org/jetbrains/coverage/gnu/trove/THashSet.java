// Stand-in for the coverage agent's copy of trove4j: an open-hashing set (here a HashSet).
package org.jetbrains.coverage.gnu.trove;

import java.util.Collection;
import java.util.HashSet;

public class THashSet<E> extends HashSet<E> {
  public THashSet() {
  }

  public THashSet(int initialCapacity) {
    super(initialCapacity);
  }

  public THashSet(Collection<? extends E> collection) {
    super(collection);
  }
}
