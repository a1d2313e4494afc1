// Stand-in for the old GNU Trove library (its gnu.trove.THashSet is served by no registry): a hash set.
package gnu.trove;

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
