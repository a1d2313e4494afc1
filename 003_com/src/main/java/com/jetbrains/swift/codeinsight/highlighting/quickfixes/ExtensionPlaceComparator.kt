/*
 * Orders extension symbols through a template utility comparison made in the context of a fixed
 * PSI element.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

import java.util.Comparator

internal class ExtensionPlaceComparator(val place: PsiElement) : Comparator<SwiftExtensionSymbol> {
    override fun compare(s1: SwiftExtensionSymbol?, s2: SwiftExtensionSymbol?): Int {
        // Null symbols throw, and the context is rebuilt on every call.
        return SwiftTemplateUtils.doCompareStatic(s1!!, s2!!, SwiftContext.of(place))
    }
}
