// Stand-in for the C-family engine: walks a graph lazily, from start nodes along the edges a function gives.
package com.jetbrains.cidr.lang.modulemap

object RecursiveSequenceGenerator {
  /** The start nodes and every node reachable from them, depth first; each node once when [unique]. */
  fun <T> iterateGraph(start: Sequence<T>, unique: Boolean, next: (T) -> Sequence<T>): Sequence<T> = sequence {
    val seen = HashSet<T>()
    val stack = ArrayDeque(start.toList().asReversed())
    while (stack.isNotEmpty()) {
      val node = stack.removeLast()
      if (unique && !seen.add(node)) continue
      yield(node)
      next(node).toList().asReversed().forEach { stack.addLast(it) }
    }
  }
}
