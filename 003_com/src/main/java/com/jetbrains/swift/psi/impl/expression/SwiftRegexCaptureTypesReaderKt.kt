@file:JvmName("SwiftRegexCaptureTypesReaderKt")

package com.jetbrains.swift.psi.impl.expression

import java.util.ArrayDeque
import java.util.Queue

/**
 * @param regex string containing the regex definition to read capture types from
 */
fun readRegexCaptureTypesIn(regex: String): List<RegexGroupKind.Capturing> =
  wholeCaptureGroup() + SwiftRegexCaptureTypesReader(regex).determineCaptureTypes()

/**
 * Entry 0 is the whole match, which is always present.
 */
private fun wholeCaptureGroup(): List<RegexGroupKind.Capturing> = listOf(RegexGroupKind.Unnamed.Required)


// Little helpers
// ==============

internal inline fun <T> Collection<T>.flattenRecursively(childSelector: (T) -> Iterable<T>): List<T> =
  mutableListOf<T>().apply { breadthFirstScan(ArrayDeque(this@flattenRecursively)) { add(it); childSelector(it) } }

/**
 * Children join the back of the queue, so output is ordered level by level.
 */
internal inline fun <T> breadthFirstScan(queue: Queue<T>, childSelector: (T) -> Iterable<T>) {
  queue.consumeUntilEmpty { queue.addAll(childSelector(it)) }
}

/**
 * The consumer may enqueue more items. The loop stops only when the queue is empty.
 */
internal inline fun <T> Queue<T>.consumeUntilEmpty(consumer: (T) -> Unit) {
 while (this.isNotEmpty()) {
   consumer(this.remove())
 }
}
internal inline fun Boolean.alsoIfTrue(block: () -> Unit): Boolean {
  if (this) {
    block()
  }

  return this
}

internal inline fun Boolean.alsoIfFalse(block: () -> Unit): Boolean {
  if (!this) {
    block()
  }
  return this
}

/**
 * NonCapturing is returned unchanged and is later filtered out of the capture list.
 */
internal fun RegexGroupKind.toOptional(): RegexGroupKind = when (this) {
  is RegexGroupKind.Named -> RegexGroupKind.Named(this.name, RegexGroupKind.Unnamed.Optional)
  is RegexGroupKind.Unnamed -> RegexGroupKind.Unnamed.Optional
  RegexGroupKind.NonCapturing -> RegexGroupKind.NonCapturing
}

/**
 * @param startingFromOffset offset in [other] to start comparing receiver chars from
 * @return true if the sequence of [other] starting at given offset is fully equal to receiver chars
 */
internal fun String.equals(other: String, startingFromOffset: Int): Boolean = when {
  (startingFromOffset + this.length) <= other.length -> indices.all { other[startingFromOffset + it] == this[it] }
  else -> false
}
