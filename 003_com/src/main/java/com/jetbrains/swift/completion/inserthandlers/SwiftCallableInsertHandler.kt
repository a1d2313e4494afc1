package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.psi.PsiElement
import com.jetbrains.swift.completion.SwiftEnumCaseCompletionUtil
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil

/**
 * Returns null when nothing sits at the start offset or that element has no parent.
 */
fun InsertionContext.findInvokedExpression(isTaggedEnumCase: Boolean = false): SwiftExpression? {
    val elementAt = file.findElementAt(startOffset) ?: return null

    val element = elementAt.parent ?: return null

    return when {
        // foo.|bar => foo
        isTaggedEnumCase -> SwiftEnumCaseCompletionUtil.extractExpressionFromCasePattern(element)
        // foo.bar() |=> foo.bar
        // `foo()?.bar()? |=> foo()?.bar?`
        else -> (element as? SwiftExpression)?.let { SwiftOptionalUtil.topmostOptionalChainingExpression(it) }
    }
}
