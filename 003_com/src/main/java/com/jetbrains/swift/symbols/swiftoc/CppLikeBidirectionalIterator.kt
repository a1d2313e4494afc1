package com.jetbrains.swift.symbols.swiftoc

import org.jetbrains.annotations.NonNls

/**
 * C++-like iterator of bidirectional list.
 * Represents position in a list.
 */
abstract class CppLikeBidirectionalIterator<ValueType, IteratorType : CppLikeBidirectionalIterator<ValueType, IteratorType>> {
  /** Dereferencing (getting value from a list). */
  abstract operator fun invoke(): ValueType

  /** Jumps to next element. */
  abstract operator fun inc(): IteratorType

  /** Jumps to previous element. */
  abstract operator fun dec(): IteratorType

  /** Returns iterator at the same position. */
  abstract fun clone(): IteratorType

  open fun printBeforeBegin(): @NonNls String = "<before begin>"

  /**
   * Steps with inc() once per unit. Zero or a negative value returns this unmoved, and begin + 3
   * makes three inc() calls.
   */
  operator fun plus(value: Int): CppLikeBidirectionalIterator<ValueType, IteratorType> {
    var result = this
    for (it in 0 until value) result = result.inc()
    return result
  }

  operator fun minus(value: Int): CppLikeBidirectionalIterator<ValueType, IteratorType> {
    var result = this
    for (it in 0 until value) result = result.dec()
    return result
  }

  /**
   * Counts inc() steps from first to this, e.g. 3 when this is three steps past first. This must
   * be reachable from first, and positions are compared with equals.
   */
  operator fun minus(first: IteratorType): Int {
    var length = 0
    // Cloned so first keeps its position even if inc() advances in place.
    var iter = first.clone()
    while (iter != this) {
      length++
      iter++
    }
    return length
  }
}

fun <K, T : CppLikeBidirectionalIterator<K, T>> next(it: T): T = it.inc()

fun <K, T : CppLikeBidirectionalIterator<K, T>> prev(it: T): T = it.dec()

/**
 * Finds iterator of next element from [from] to [to] for which [condition] returns `true`.
 */
fun <T : CppLikeBidirectionalIterator<K, T>, K> findIf(from: T, to: T, condition: (K) -> Boolean): T {
  // Searches the half-open range [from, to) and returns to when nothing matches.
  var iter = from
  while (iter != to) {
    if (condition(iter())) return iter
    iter++
  }
  return to
}

/** The iterator one step forward (a copy; this one is not moved). */
@JvmName("nextOf")
fun <K, T : CppLikeBidirectionalIterator<K, T>> T.next(): T = clone().inc()

/** The iterator one step back (a copy; this one is not moved). */
@JvmName("prevOf")
fun <K, T : CppLikeBidirectionalIterator<K, T>> T.prev(): T = clone().dec()
