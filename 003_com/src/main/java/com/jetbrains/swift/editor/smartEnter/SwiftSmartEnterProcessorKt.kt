/*
 * Helpers shared by the Smart Enter fixer and processor.
 */
@file:JvmName("SwiftSmartEnterProcessorKt")

package com.jetbrains.swift.editor.smartEnter

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclarationOwner
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.elementType
import com.jetbrains.swift.psi.impl.statementSequence

/**
 * Climbs from this element through its ancestors, stopping before a code block holding statements
 * or a declaration owner holding declarations. Returns the first statement, switch case, or member
 * declaration inside a class or at file level, or null if none comes before the stop.
 */
internal fun PsiElement.findStatement() = parents(true)
    // Stop condition for early exit
    .takeWhile { it !is SwiftCodeBlock
        || it !is SwiftStatementOwner
        || it.statementSequence()?.any() != true }
    .takeWhile { it !is SwiftMemberDeclarationOwner || it.declarations.isEmpty() }
    .find { SwiftPsiImplUtil.isStatement(it) || it is SwiftSwitchCase || (it is SwiftMemberDeclaration && (it.containingClass != null || it.parent is SwiftFile)) }

/**
 * True when the element is `left` and its next visible leaf is `right`, for example an empty `{}`
 * or `()`.
 */
internal fun checkPair(element: PsiElement, left: IElementType, right: IElementType): Boolean {
    return element.elementType == left
                && PsiTreeUtil.nextVisibleLeaf(element)?.run { elementType == right } ?: false
}
