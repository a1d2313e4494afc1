/*
 * Maps a Swift expression to what SwiftPsiUtil.containingExpression reports for it, which may be
 * null.
 */
package com.jetbrains.swift.psi.impl

import com.jetbrains.swift.psi.SwiftExpression

private object SwiftPsiUtilCollectContainingExpressions : Function1<SwiftExpression, SwiftExpression?> {
  override fun invoke(it: SwiftExpression): SwiftExpression? {
    return SwiftPsiUtil.containingExpression(it)
  }
}
