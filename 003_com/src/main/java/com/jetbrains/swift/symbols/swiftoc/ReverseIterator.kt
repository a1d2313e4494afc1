package com.jetbrains.swift.symbols.swiftoc

/**
 * C++-like reverse iterator: wraps a forward position and reads the element just before it, so
 * wrapping end() gives the last element and wrapping begin() is the end of the reverse range.
 * [base] gives back the wrapped forward position.
 */
class ReverseIterator<ValueType, IteratorType : CppLikeBidirectionalIterator<ValueType, IteratorType>>(
  private val current: IteratorType
) : CppLikeBidirectionalIterator<ValueType, ReverseIterator<ValueType, IteratorType>>() {

  fun base(): IteratorType = current

  override fun invoke(): ValueType = current.dec()()

  override fun inc(): ReverseIterator<ValueType, IteratorType> = ReverseIterator(current.dec())

  override fun dec(): ReverseIterator<ValueType, IteratorType> = ReverseIterator(current.inc())

  override fun clone(): ReverseIterator<ValueType, IteratorType> = ReverseIterator(current.clone())

  override fun equals(other: Any?): Boolean = other is ReverseIterator<*, *> && other.current == current

  override fun hashCode(): Int = current.hashCode()

  override fun toString(): String = "reverse($current)"
}
