/*
 * Maps a Swift statement to the one SwiftStatementModificationUtil.statementAfter returns for it,
 * which may be null.
 */
package com.jetbrains.swift.psi.impl

import com.jetbrains.swift.psi.SwiftStatement

private object SwiftPsiUtilDeepStatementSequence : Function1<SwiftStatement, SwiftStatement?> {
  override fun invoke(it: SwiftStatement): SwiftStatement? {
    return SwiftStatementModificationUtil.statementAfter(it)
  }
}
