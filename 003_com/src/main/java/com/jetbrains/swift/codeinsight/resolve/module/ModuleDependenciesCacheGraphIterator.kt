package com.jetbrains.swift.codeinsight.resolve.module

/**
 * Breadth-first walk: the roots first, then the children of each returned module in FIFO order.
 * Children are queued only when next() returns their parent.
 */
internal class ModuleDependenciesCacheGraphIterator internal constructor(
  rootNodes: Sequence<SwiftSourceModule>,
  // true to skip nodes that were already returned (breaks dependency cycles)
  handleCycles: Boolean,
  private val cache: ModuleDependenciesCache,
  private val extensions: Sequence<SwiftSourceModuleProvider>
) : Iterator<SwiftSourceModule> {
  private var currentIterator: Iterator<SwiftSourceModule>? = rootNodes.iterator()
  // the node found by inferNextItem, returned by the following next()
  private var nextItem: Any? = null
  // cached result of hasNext(), null means not computed yet
  private var hasNext: Boolean? = null

  // null when cycles are not handled
  private val visited = if (handleCycles) HashSet<SwiftSourceModule>() else null

  // ring buffer of queued children iterators
  private var array = Array<Iterator<SwiftSourceModule>?>(10) { null }
  private var cursorStart = 0
  private var cursorEnd = 0

  override fun hasNext(): Boolean {
    // The cached answer keeps repeated hasNext() calls from consuming items.
    return hasNext ?: inferNextItem()
  }

  private fun inferNextItem(): Boolean {
    var cur = currentIterator
    while (cur != null) {
      while (cur.hasNext()) {
        val next = cur.next()
        // Without the visited set, a dependency cycle would make the walk endless.
        if (visited == null || visited.add(next)) {
          currentIterator = cur
          nextItem = next
          hasNext = true
          return true
        }
      }
      cur = getNextNonEmptyIterator()
    }
    currentIterator = null
    nextItem = null
    hasNext = false
    return false
  }

  override fun next(): SwiftSourceModule {
    if (!hasNext()) throw NoSuchElementException()
    // nextItem is set whenever hasNext() returned true
    val next = nextItem as SwiftSourceModule
    // Cleared so the next hasNext() searches past the item just returned.
    hasNext = null
    val children = cache.directDeps.getOrElse(next) {
      val deps = next.dependencies + ModuleDependenciesCache.getAdditionalDependencies(next, extensions)
      val defaultValue = deps.toList().toTypedArray()
      // When computed concurrently, the first stored array wins and every caller uses it.
      cache.directDeps.putIfAbsent(next, defaultValue) ?: defaultValue
    }
    val iterator = children.asSequence().iterator()
    // Empty iterators are never queued, so a dequeued iterator always has an item.
    if (iterator.hasNext()) {
      queueNonEmptyIterator(iterator)
    }
    return next
  }

  private fun getNextNonEmptyIterator(): Iterator<SwiftSourceModule>? {
    val start = cursorStart
    if (start == cursorEnd) return null
    val array = array
    cursorStart = incrementCursor(start, array.size)
    return array[start]
  }

  private fun queueNonEmptyIterator(item: Iterator<SwiftSourceModule>) {
    var array = array
    val size = array.size
    val start = cursorStart
    var end = cursorEnd
    var nextEnd = incrementCursor(end, size)
    // One slot always stays free so that start == end means empty; with 10 slots at most 9
    // iterators fit before growing.
    if (nextEnd == start) {
      array = doubleArraySizeAndPopulate(array, size, start)
      this.array = array
      // double the size and arrange the start to be at 0 in the new array
      cursorStart = 0
      // The old 9 items now sit at 0..8 of a 20-slot array, so the new one goes to 9 and the end
      // moves to 10.
      end = size - 1
      nextEnd = size
    }
    array[end] = item
    cursorEnd = nextEnd
  }

  private fun incrementCursor(cursor: Int, size: Int): Int {
    val step = cursor + 1
    // wrap around to the start of the ring buffer
    return if (step == size) 0 else step
  }

  private fun doubleArraySizeAndPopulate(
    array: Array<Iterator<SwiftSourceModule>?>,
    size: Int,
    start: Int
  ): Array<Iterator<SwiftSourceModule>?> {
    val newSize = size shl 1
    val newArray = Array<Iterator<SwiftSourceModule>?>(newSize) { null }
    val tail = size - start
    // Copying start..size-1 before 0..start-1 keeps the queue order.
    System.arraycopy(array, start, newArray, 0, tail)
    System.arraycopy(array, 0, newArray, tail, start)
    return newArray
  }
}
