// Stand-in for the IDE platform: Kotlin helpers on collections.
@file:JvmName("ContainerUtilKt")
package com.intellij.util.containers

fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}

/** The list without its first element. */
fun <T> List<T>.tail(): List<T> = subList(1, size)

fun <T> Array<T>.tail(): List<T> = toList().tail()

/** A sequence of the one element, or an empty one when it is null. */
fun <T : Any> sequenceOfNotNull(element: T?): Sequence<T> = if (element == null) emptySequence() else sequenceOf(element)

/** The elements of [initialSequence] and, depth first, the children of each (every element once). */
fun <T> generateRecursiveSequence(initialSequence: Sequence<T>, children: (T) -> Sequence<T>): Sequence<T> = sequence {
  val seen = HashSet<T>()
  val stack = ArrayDeque<Iterator<T>>()
  stack.addLast(initialSequence.iterator())
  while (stack.isNotEmpty()) {
    val top = stack.last()
    if (!top.hasNext()) { stack.removeLast(); continue }
    val next = top.next()
    if (!seen.add(next)) continue
    yield(next)
    stack.addLast(children(next).iterator())
  }
}
