/*
 * Signals that inference on one thread entered too many frames under a single outermost call;
 * StackCacheManager throws it from that outermost frame with the frame's key. The super
 * constructor call passes no message and no cause, and disables suppression. The private helpers
 * map a key to the source text of its topmost enclosing Swift expression.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceBase
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.psi.SwiftExpression
import org.jetbrains.annotations.NonNls

class TooComplexInferenceException(key: Any) : RuntimeException(null, null, false, true) {
    
    @NonNls
    private fun findOuterExpression(key: Any) : String {
        return when (key) {
            is SwiftCallableReferenceBase<*> -> findTopmostExpression(key.context)
            is SwiftExpression -> findTopmostExpression(key)
            is SwiftReference<*> -> key.context?.let {
                findTopmostExpression(it)
            } ?: "<no expression>"
            else -> "<no expression>"
        }
    }
    
    private fun findTopmostExpression(key: PsiElement) : String {
        // Falls back to the element itself when no ancestor is a SwiftExpression.
        val topMost = PsiTreeUtil.getTopmostParentOfType(key, SwiftExpression::class.java) ?: key
        return topMost.text
    }
}
