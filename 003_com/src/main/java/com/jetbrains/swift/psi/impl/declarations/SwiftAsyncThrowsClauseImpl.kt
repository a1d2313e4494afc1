/*
 * Maps a Swift effects clause to one SwiftAsyncThrowsKind by checking which child tokens the node
 * holds. Each flag is a new lookup on the node, so no state is stored.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

open class SwiftAsyncThrowsClauseImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftAsyncThrowsClause {
  override fun isThrows(): Boolean = node.findChildByType(SwiftParserTypes.THROWS) != null
  override fun isRethrows(): Boolean = node.findChildByType(SwiftParserTypes.RETHROWS) != null
  /**
   * Any IDENTIFIER child counts as async.
   */
  override fun isAsync(): Boolean = node.findChildByType(SwiftParserTypes.IDENTIFIER) != null

  /**
   * Rethrows is tested before throws, so a node holding both reports a rethrows kind. For example,
   * an identifier plus RETHROWS gives ASYNC_RETHROWS, and no matching children gives NONE.
   */
  override fun getAsyncThrowsKind() = when {
    isRethrows -> 
        if (isAsync) SwiftAsyncThrowsKind.ASYNC_RETHROWS else SwiftAsyncThrowsKind.RETHROWS

    isThrows -> 
        if (isAsync) SwiftAsyncThrowsKind.ASYNC_THROWS else SwiftAsyncThrowsKind.THROWS
    
    isAsync -> SwiftAsyncThrowsKind.ASYNC
    else -> SwiftAsyncThrowsKind.NONE
  }
}
