/*
 * Holds the signature chosen in the change-signature refactoring; SwiftCallableBodyBuilder renders
 * it as text, and SwiftChangeInfo compares it with the existing symbol.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

class SwiftChangeMethodInfo(
  val functionName: String,
  val returnType: SwiftType,
  val visibility: SwiftAccessLevel,
  val parameters: List<SwiftChangeParameterInfo>,
  val asyncThrowsKind: SwiftAsyncThrowsKind,
  val globalActor: SwiftActorSymbol?,
  val showPreview: Boolean = false,
) {

  /**
   * createDeclaration turns these levels into the access modifiers it prints; the second
   * constructor argument is always null here.
   */
  fun getAccessLevels(): SwiftAccessLevels = SwiftAccessLevels(visibility, null)
}
