/*
 * Selects which part of a Swift name is meant: the base Name, or the label at parameterIndex. The
 * two methods shift parameter indexes to account for a self slot.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

sealed class SwiftNameIndex {
  object Name : SwiftNameIndex()
  class Parameter(val parameterIndex: Int): SwiftNameIndex()

  fun withSelfIndex(selfIndex: Int?): SwiftNameIndex {
    return when (this) {
      is Name -> Name
      is Parameter -> Parameter(if (selfIndex != null && parameterIndex >= selfIndex) parameterIndex + 1 else parameterIndex)
    }
  }

  fun withoutSelfIndex(selfIndex: Int?): SwiftNameIndex {
    return when (this) {
      is Name -> Name
      is Parameter -> Parameter(if (selfIndex != null && parameterIndex > selfIndex) parameterIndex - 1 else parameterIndex)
    }
  }
}
