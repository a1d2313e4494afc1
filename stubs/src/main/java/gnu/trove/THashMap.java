// Stand-in for the trove4j library: its open-addressing hash map, here a java.util.HashMap.
package gnu.trove;

import java.util.HashMap;
import java.util.Map;

public class THashMap<K, V> extends HashMap<K, V> {
  public THashMap() {
  }

  public THashMap(int initialCapacity) {
    super(initialCapacity);
  }

  public THashMap(Map<? extends K, ? extends V> map) {
    super(map);
  }

  /** Trims the table to its size; nothing to do for a HashMap. */
  public void compact() {
  }
}
