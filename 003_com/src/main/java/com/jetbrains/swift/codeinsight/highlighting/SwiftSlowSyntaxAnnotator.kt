/*
 * Runs SwiftImplementMembersHighlightingVisitor on one element, appending any missing-members
 * highlight to the caller's list.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.psi.PsiElement

class SwiftSlowSyntaxAnnotator {
    fun annotate(element: PsiElement, holder: MutableList<in HighlightInfo>) {
        element.accept(SwiftImplementMembersHighlightingVisitor(holder))
    }
}
