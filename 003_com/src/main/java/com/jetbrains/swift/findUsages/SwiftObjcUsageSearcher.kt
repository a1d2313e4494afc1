/*
 * Lets a reference search on an Objective-C declaration find its uses in Swift code. For a
 * declarator inside an OCFile, it takes the declared symbol and works out the Swift spellings it
 * may have. Each spelling is queued as a case-sensitive in-code word over Swift files only.
 * getSwiftNames first asks the project's symbol mapping and, only when that has no entry, falls
 * back to a name converter built for the element's file.
 */
package com.jetbrains.swift.findUsages

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol
import com.jetbrains.swift.SwiftSupport
import com.jetbrains.swift.codeinsight.resolve.SwiftObjcSymbolMapping
import com.jetbrains.swift.codeinsight.resolve.nonExtension
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcMethodSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter

class SwiftObjcUsageSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
    override fun processQuery(parameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
        // When Swift support is disabled for the project, nothing is searched.
        if (!SwiftSupport.getInstance(parameters.project).isSwiftEnabled) return

        val element = parameters.elementToSearch
        // Elements outside an OCFile, or ones that are not declarators, queue no words.
        val file = element.containingFile as? OCFile ?: return
        if (element is OCSymbolDeclarator<*>) {
            val scope = PsiSearchScopeUtil.restrictScopeTo(parameters.effectiveSearchScope, SwiftFileType.INSTANCE)

            // A declarator without a symbol ends the search.
            val symbol = element.getSymbol() ?: return
            val mapping = SwiftObjcSymbolMapping.getInstance(parameters.project)
            val converter = SwiftObjcNameConverter.create(file)

            for (name in getSwiftNames(symbol, element, mapping, converter)) {
                parameters.optimizer.searchWord(name, scope, UsageSearchContext.IN_CODE, true, element)
            }
        }
    }

    /**
     * The symbol's own Swift name always comes first, followed by any alternate spelling it is
     * also called by.
     */
    private fun getSwiftNames(symbol: OCSymbol, context: PsiElement, mapping: SwiftObjcSymbolMapping, converter: SwiftObjcNameConverter): List<String> {
        // Try using type resolution
        val swiftSymbol = mapping.get(symbol)
        if (swiftSymbol != null) {
            val localName = swiftSymbol.name
            // An initializer is called through its type name, so that name joins the list; if no
            // containing type is found, the symbol falls through to the method check below.
            if (swiftSymbol is SwiftInitializerSymbol) {
                val containingName = swiftSymbol.containingTypeSymbol?.unwrapExtension()?.nonExtension()?.name
                if (containingName != null) return listOf(localName, containingName)
            }

            if (swiftSymbol is SwiftObjcMethodSymbol) {
                // A mapped ObjC method with an async companion also yields the companion's name.
                val asyncName = swiftSymbol.asyncCompanionSymbol?.name
                if (asyncName != null) return listOf(localName, asyncName)
            }

            return listOf(localName)
        }

        // Fall back on name conversion
        val conversionResult = converter.convertSymbol(symbol, OCResolveContext.forPsi(context))
        // A converted initializer always starts with init. It then adds the conversion context's
        // text or, lacking that, the parent's names found by recursing, for example init plus the
        // owning class's Swift name.
        if (conversionResult.isInitializer) {
            val result = mutableListOf("init")
            val conversionContext = conversionResult.context
            if (conversionContext != null) {
                result.add(conversionContext.toString())
            }
            else {
                // No context from the conversion, so use the names of the containing symbol instead.
                val parent = (symbol as? OCMemberSymbol)?.parent
                if (parent != null) {
                    result += getSwiftNames(parent, context, mapping, converter)
                }
            }
            return result
        }
        else {
            // A non-initializer searches its converted name, plus the async base name when the
            // conversion produced async info.
            val asyncName = conversionResult.asyncInfo?.baseName
            if (asyncName != null) {
                return listOf(conversionResult.name, asyncName)
            }
            else {
                return listOf(conversionResult.name)
            }
        }
    }
}
