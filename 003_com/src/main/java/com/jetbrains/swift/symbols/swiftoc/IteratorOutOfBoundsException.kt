/*
 * An IndexOutOfBoundsException subtype for iterators that carries only a message.
 */
package com.jetbrains.swift.symbols.swiftoc

class IteratorOutOfBoundsException : IndexOutOfBoundsException {
  constructor(s: String) : super(s)
}
