/*
 * Supplies Swift types to go-to-class search. The base contributor is given a predicate that keeps
 * only SwiftTypeSymbol instances. This class adds the language, the kind labels and dot-separated
 * qualified names.
 */
package com.jetbrains.swift.navigation

import com.intellij.lang.Language
import com.intellij.navigation.GotoClassContributor
import com.intellij.navigation.NavigationItem
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil
import com.jetbrains.swift.symbols.impl.SwiftSymbolAndProject

class SwiftGotoClassContributor : SwiftGotoByNameContributor(SwiftTypeSymbol::class::isInstance), GotoClassContributor {
    override fun getElementLanguage(): Language = SwiftLanguage

    override fun getElementKind(): String = SwiftBundle.message("goto.class.kind")

    override fun getElementKindsPluralized(): List<String> = listOf(SwiftBundle.message("goto.class.kinds.title"))

    override fun getQualifiedNameSeparator(): String {
        return "."
    }

    /**
     * Items with no extractable symbol give null. Extensions are matched before plain type symbols
     * and get their name from SwiftClassSymbolUtil. Other type symbols use their project-qualified
     * name, and any other symbol gives null.
     */
    override fun getQualifiedName(item: NavigationItem): String? {
        val (symbol, project) = SwiftSymbolAndProject.extract(item) ?: return null
        return when (symbol) {
            is SwiftExtensionSymbol -> SwiftClassSymbolUtil.getNonResolvingQualifiedNameOfExtension(symbol, project)
            is SwiftTypeSymbol -> symbol.getQualifiedName(project).toString()
            else -> null
        }
    }
}
