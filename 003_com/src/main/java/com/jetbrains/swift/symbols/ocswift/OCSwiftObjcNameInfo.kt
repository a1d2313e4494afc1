/*
 * Base type for a symbol's Objective-C name; Implicit means no explicit name.
 */
package com.jetbrains.swift.symbols.ocswift

sealed class OCSwiftObjcNameInfo {
  object Implicit : OCSwiftObjcNameInfo()

  val isImplicit: Boolean
    get() = this is Implicit
}
