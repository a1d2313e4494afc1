/*
 * Lists the forms a Swift try keyword can take and maps each form to its exact source text.
 */
package com.jetbrains.swift.psi

import com.intellij.openapi.util.NlsSafe

enum class SwiftTryKind {
  None, SuppressedTry, OptionalTry, Try
  ;

  val textPresentation: @NlsSafe String
    get() = when (this) {
      None -> ""
      SuppressedTry -> "try!"
      OptionalTry -> "try?"
      Try -> "try"
    }
}
