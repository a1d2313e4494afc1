/*
 * Writes a specifier set as canonical text into a declaration's document. It replaces the run from
 * the first specifier up to the next visible token, or inserts at the end of the attributes when
 * there are no specifiers.
 */
@file:JvmName("SwiftAccessModifierQuickFixKt")

package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Document
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.canonicalText
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import java.util.EnumSet

internal fun SwiftAttributesHolder.replaceSpecifiers(document: Document, specifiers: EnumSet<SwiftDeclarationSpecifiers>) {
    val firstSpecifier = attributes.declarationSpecifierList.firstOrNull()
    if (firstSpecifier != null) {
        val rangeStart = firstSpecifier.textRange.startOffset
        // The range ends where the next visible leaf starts, so trailing whitespace is replaced
        // too; the !! requires some visible token after the last specifier.
        val rangeEnd = PsiTreeUtil.nextVisibleLeaf(attributes.declarationSpecifierList.last())!!.textRange.startOffset
        document.replaceString(rangeStart, rangeEnd, specifiers.canonicalText(true))
    }
    else {
        document.insertString(attributes.textRange.endOffset, specifiers.canonicalText(true))
    }
}
