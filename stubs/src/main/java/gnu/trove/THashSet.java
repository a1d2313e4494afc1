// Stand-in for the old GNU Trove library (its gnu.trove.THashSet is served by no registry): a hash set, optionally with its own hashing strategy.
package gnu.trove;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class THashSet<E> extends HashSet<E> {
  /** With a strategy, elements live here, keyed by a wrapper that hashes and compares through the strategy. */
  private final Map<Key<E>, E> myStrategyMap;
  private final TObjectHashingStrategy<E> myStrategy;

  public THashSet() {
    this((TObjectHashingStrategy<E>)null);
  }

  public THashSet(int initialCapacity) {
    super(initialCapacity);
    myStrategy = null;
    myStrategyMap = null;
  }

  public THashSet(Collection<? extends E> collection) {
    this((TObjectHashingStrategy<E>)null);
    addAll(collection);
  }

  public THashSet(TObjectHashingStrategy<E> strategy) {
    myStrategy = strategy;
    myStrategyMap = strategy == null ? null : new LinkedHashMap<>();
  }

  public THashSet(int initialCapacity, TObjectHashingStrategy<E> strategy) {
    this(strategy);
  }

  public THashSet(Collection<? extends E> collection, TObjectHashingStrategy<E> strategy) {
    this(strategy);
    addAll(collection);
  }

  private static final class Key<E> {
    final E element;
    final TObjectHashingStrategy<E> strategy;

    Key(E element, TObjectHashingStrategy<E> strategy) {
      this.element = element;
      this.strategy = strategy;
    }

    @Override
    public int hashCode() {
      return strategy.computeHashCode(element);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
      return o instanceof Key && strategy.equals(element, ((Key<E>)o).element);
    }
  }

  @Override
  public boolean add(E e) {
    if (myStrategyMap == null) return super.add(e);
    Key<E> key = new Key<>(e, myStrategy);
    if (myStrategyMap.containsKey(key)) return false;
    myStrategyMap.put(key, e);
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean contains(Object o) {
    if (myStrategyMap == null) return super.contains(o);
    return myStrategyMap.containsKey(new Key<>((E)o, myStrategy));
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean remove(Object o) {
    if (myStrategyMap == null) return super.remove(o);
    return myStrategyMap.remove(new Key<>((E)o, myStrategy)) != null;
  }

  @Override
  public int size() {
    return myStrategyMap == null ? super.size() : myStrategyMap.size();
  }

  @Override
  public boolean isEmpty() {
    return myStrategyMap == null ? super.isEmpty() : myStrategyMap.isEmpty();
  }

  @Override
  public void clear() {
    if (myStrategyMap == null) super.clear();
    else myStrategyMap.clear();
  }

  @Override
  public Iterator<E> iterator() {
    return myStrategyMap == null ? super.iterator() : myStrategyMap.values().iterator();
  }

  /** Trims the table to its size; nothing to do here. */
  public void compact() {
  }
}
