/*
 * Invokable symbols derive their async and throws flags from one async/throws kind. They combine
 * that kind with isolation and global-actor attributes to produce an execution context.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.impl.types.SwiftVoidVoidFunctionType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.codeinsight.asyncThrows.isIsolated
import com.jetbrains.swift.codeinsight.attributes.resolveGlobalActor

interface SwiftInvokableSymbol : SwiftSymbol {

  // shortcut methods
  val isAsync: Boolean
    get() = getAsyncThrowsKind().isAsync

  val throwKind: SwiftThrowKind
    get() = getAsyncThrowsKind().throwKind

  val isThrows: Boolean
    get() = getAsyncThrowsKind().isThrowing

  fun getAsyncThrowsKind(): SwiftAsyncThrowsKind

  /**
   * The global actor is resolved from this symbol's attributes, inside a context built from the
   * symbol and the given project.
   */
  fun inferExecutionContext(project: Project): SwiftExecutionContext {
    // Async and throws come from this symbol's own kind.
    // Isolation is checked only for member symbols.
    return SwiftExecutionContext(
      asyncThrowsKind = getAsyncThrowsKind(),
      isNeedsIsolation = this is SwiftMemberSymbol && this.isIsolated(),
      globalActor = swiftAttributes.resolveGlobalActor(SwiftContext.of(this, project))
    )
  }
}
