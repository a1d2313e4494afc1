// Stand-in for the old GNU Trove library (its gnu.trove.TObjectIntHashMap is served by no registry): a map from objects to ints, 0 for a missing key.
package gnu.trove;

import java.util.HashMap;

public class TObjectIntHashMap<K> {
  private final HashMap<K, Integer> myMap = new HashMap<>();

  /** The value of the key, 0 when the key is missing. */
  public int get(K key) {
    Integer value = myMap.get(key);
    return value == null ? 0 : value;
  }

  /** Sets the value of the key; the previous value (0 when there was none). */
  public int put(K key, int value) {
    Integer previous = myMap.put(key, value);
    return previous == null ? 0 : previous;
  }
}
