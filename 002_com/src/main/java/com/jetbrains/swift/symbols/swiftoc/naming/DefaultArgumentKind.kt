/*
 * Plain enum of eleven constants naming kinds of default argument.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class DefaultArgumentKind {
  None,
  Normal,
  Inherited,
  File,
  Line,
  Column,
  Function,
  DSOHandle,
  Nil,
  EmptyArray,
  EmptyDictionary
}
