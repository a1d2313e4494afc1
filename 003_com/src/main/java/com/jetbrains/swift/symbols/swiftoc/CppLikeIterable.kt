/*
 * Adapts a C++-style container with begin and end iterators over a half-open range to Kotlin's
 * Iterable, and offers reverse traversal through ReverseIterator. The adapter holds a nullable
 * cursor: the first next() takes from, later calls advance the cursor, and hasNext checks one step
 * beyond it.
 */
package com.jetbrains.swift.symbols.swiftoc

interface CppLikeIterable<ValueType, IteratorType : CppLikeBidirectionalIterator<ValueType, IteratorType>> : Iterable<ValueType> {
  fun begin(): IteratorType

  fun end(): IteratorType

  /**
   * rbegin is built from end() and rend from begin().
   */
  fun rbegin(): ReverseIterator<ValueType, IteratorType> = ReverseIterator<ValueType, IteratorType>(end())

  fun rend(): ReverseIterator<ValueType, IteratorType> = ReverseIterator<ValueType, IteratorType>(begin())

  override fun iterator(): Iterator<ValueType> = makeIterator(begin(), end())

  fun reverseIterator(): Iterator<ValueType> = makeIterator(rbegin(), rend())

  private fun <T : CppLikeBidirectionalIterator<ValueType, T>> makeIterator(from: T, to: T): Iterator<ValueType> {
    return object : Iterator<ValueType> {
      var pointer: T?

      init {
        pointer = null
      }

      override fun hasNext(): Boolean {
        // Before any element is read, the range is empty exactly when from equals to; after that,
        // the check is whether the step past the cursor reaches to.
        return if (pointer == null) (from != to)
        else next(pointer!!) != to
      }

      override fun next(): ValueType {
        if (pointer == null) pointer = from
        else pointer = pointer!!.inc()
        return pointer!!()
      }
    }
  }
}

inline fun <ValueType, IteratorType : CppLikeBidirectionalIterator<ValueType, IteratorType>> CppLikeIterable<ValueType, IteratorType>.forEachReversed(action: (ValueType) -> Unit) {
  // Walks from rbegin() to rend().
  for (element in (reverseIterator())) action(element)
}
