// Stand-in for the C-family engine: a synchronized cache that computes missing values; a segmented LRU (entries
// used twice move to the protected part) bounds its size.
package com.jetbrains.cidr.lang.psi.impl.symbols

class SLRUSynchronizedCache<K : Any, V>(private val protectedSize: Int, private val probationalSize: Int,
                                         private val compute: (K) -> V) {
  private val protected = object : LinkedHashMap<K, V>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean {
      if (size <= protectedSize) return false
      // The least used protected entry goes back to the probational part.
      probational[eldest.key] = eldest.value
      return true
    }
  }
  private val probational = object : LinkedHashMap<K, V>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean = size > probationalSize
  }

  /** The cached value, computed (outside the lock) on a miss. */
  operator fun get(key: K): V {
    synchronized(this) {
      if (protected.containsKey(key)) return protected[key] as V
      if (probational.containsKey(key)) {
        val value = probational.remove(key) as V
        protected[key] = value
        return value
      }
    }
    val value = compute(key)
    synchronized(this) {
      if (!protected.containsKey(key)) probational[key] = value
    }
    return value
  }

  @Synchronized
  fun remove(key: K) {
    protected.remove(key)
    probational.remove(key)
  }

  @Synchronized
  fun clear() {
    protected.clear()
    probational.clear()
  }

  companion object {
    @JvmStatic
    fun <K : Any, V> new(protectedSize: Int, probationalSize: Int, compute: (K) -> V): SLRUSynchronizedCache<K, V> =
      SLRUSynchronizedCache(protectedSize, probationalSize, compute)
  }
}
