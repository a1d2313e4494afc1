/*
 * Plain enum of six constants naming the role a name plays.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class NameRole {
  BaseName,
  BaseNameSelf,
  FirstParameter,
  SubsequentParameter,
  Property,
  Partial
}
