/*
 * Lets a Swift PSI element read and rewrite its async/throws clause and infer its execution
 * context. Writes to either kind property go through asyncThrowsKind, which edits the PSI by
 * deleting, adding or replacing the clause. Reads fall back to NONE when there is no clause.
 */
package com.jetbrains.swift.psi

import com.jetbrains.swift.codeinsight.asyncThrows.isIsolated
import com.jetbrains.swift.codeinsight.attributes.resolveGlobalActor
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftExecutionContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind

interface SwiftAsyncThrowsClauseOwner : SwiftControlFlowOwner {
  val asyncThrowsClause: SwiftAsyncThrowsClause?

  fun addAsyncThrowClause(clause: SwiftAsyncThrowsClause)

  override var throwKind: SwiftThrowKind
    get() = super.throwKind
    set(value) {
      // Rebuilds the combined kind from the current async flag, so only the throw part changes.
      asyncThrowsKind = SwiftAsyncThrowsKind.create(isAsync(), value)
    }

  override var asyncThrowsKind: SwiftAsyncThrowsKind
    get() = asyncThrowsClause?.asyncThrowsKind ?: SwiftAsyncThrowsKind.NONE
    set(value) {
      // Skips PSI edits when the kind is unchanged.
      if (asyncThrowsKind == value) return
      val clause = asyncThrowsClause

      // NONE removes the clause; if there is no clause, nothing happens.
      if (value == SwiftAsyncThrowsKind.NONE) {
        clause?.delete()
      }
      else {
        val newClause = SwiftPsiElementFactory.getInstance(this).createAsyncThrowsClause(value)
        if (clause == null) {
          addAsyncThrowClause(newClause)
        }
        else {
          clause.replace(newClause)
        }
      }
    }

  override fun inferExecutionContext(): SwiftExecutionContext {
    val symbol = this.asSwiftSymbol()
    val kind = asyncThrowsKind
    val isIsolated = symbol is SwiftMemberSymbol && symbol.isIsolated()
    val attrs = symbol?.swiftAttributes
    // The global actor is resolved only when both a symbol and its attributes exist; otherwise it
    // is null.
    val actor = if (symbol != null && attrs != null) {
      val context = SwiftContext.of(symbol, project)
      attrs.resolveGlobalActor(context)
    }
    else {
      null
    }
    return SwiftExecutionContext(kind, isIsolated, actor)
  }
}
