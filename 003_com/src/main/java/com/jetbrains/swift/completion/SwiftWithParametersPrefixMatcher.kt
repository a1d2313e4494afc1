/*
 * Matches the completion prefix against a callable's parameter signature instead of only its name.
 * For a callable named foo with labels a and b, it builds "foo(a:b:)" when includeName is set,
 * otherwise "a:b:". Everything up to the first "(" or "[" is stripped from the prefix, so "foo(a"
 * matches as "a". Matching is delegated to a CamelHumpMatcher on that stripped prefix. When no
 * signature can be built, it falls back to the element's or symbol's own matching.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

open class SwiftWithParametersPrefixMatcher(prefix: String, private val includeName: Boolean) :
    PrefixMatcher(prefix.stripOpeningParen()) {

    /**
     * Matching is always case-sensitive when names are included; otherwise it follows the
     * completion case setting.
     */
    private val caseSensitive: Boolean = includeName || CodeInsightSettings.getInstance().COMPLETION_CASE_SENSITIVE != CodeInsightSettings.NONE
    private val parent = CamelHumpMatcher(myPrefix, caseSensitive)

    /**
     * Matches a resolved symbol directly; when no signature is built, it matches the symbol's
     * plain name.
     */
    fun prefixMatches(symbolResult: SwiftSymbolResult<*>): Boolean {
        val symbol = symbolResult.symbol
        val substitutor = symbolResult.substitutor

        val str = buildNameWithParameters(symbol, substitutor)
        return if (str != null) {
            parent.prefixMatches(str)
        } else {
            parent.prefixMatches(symbolResult.symbol.name)
        }
    }

    override fun prefixMatches(element: LookupElement): Boolean {
        val str = buildNameWithParameters(element)
        return if (str != null) {
            parent.prefixMatches(str)
        } else {
            parent.prefixMatches(element)
        }
    }

    override fun isStartMatch(element: LookupElement): Boolean {
        val str = buildNameWithParameters(element)
        return (if (str != null) {
            parent.isStartMatch(str)
        } else {
            parent.isStartMatch(element)
        })
    }

    /**
     * A plain string is matched as given, with no signature building.
     */
    override fun prefixMatches(name: String) = parent.prefixMatches(name)

    override fun cloneWithPrefix(prefix: String) = SwiftWithParametersPrefixMatcher(prefix, includeName)

    open fun buildNameWithParameters(element: LookupElement): String? {
        // special case for let and var
        if (element.isValueBindingPattern()) return null

        val lookupObject = element.`object`
        if (element is LookupElementDecorator<*>) {
            val delegate = element.delegate
            if (delegate is SwiftInitCallLookupElement) {
                // Init-call lookups are matched against the constructed type's signature, using
                // the substitutor of the wrapped symbol result.
                val type = delegate.type as SwiftSymbol
                val substitutor = (delegate.`object` as SwiftSymbolResult<*>).substitutor
                return buildNameWithParameters(type, substitutor)
            }
        }
        if (lookupObject is SwiftSymbolResult<*>) {
            val symbol = lookupObject.symbol
            val substitutor = lookupObject.substitutor
            val nameWithParameters = buildNameWithParameters(symbol, substitutor)
            // Keeps the leading dot of member lookups, so ".foo" matches against ".a:b:" rather
            // than "a:b:".
            return if (nameWithParameters != null && element.lookupString.startsWith('.')) ".${nameWithParameters}" else nameWithParameters
        }

        if (lookupObject is SwiftMemberChooserObject) {
            // Member chooser objects carry no substitution, so the declared parameter types are
            // used as they are.
            return buildNameWithParameters(lookupObject.symbol, SwiftSubstitutor.EMPTY)
        }

        return null
    }

    private fun buildNameWithParameters(symbol: SwiftSymbol?, substitutor: SwiftSubstitutor): String? {
        if (symbol is SwiftCallableSymbol) {
            val stringBuilder = StringBuilder()
            if (includeName) {
                stringBuilder.append(symbol.name).append('(')
            }
            val domain = symbol.swiftDeclaredType.domain
            // A parameter without an external name contributes its type's presentable text. For
            // example, an unlabeled Int parameter followed by label y gives "Int:y:".
            substitutor.substitute(domain).items.forEach {
                val externalName = it.externalName
                        ?: it.swiftType.presentableText
                stringBuilder.append(externalName).append(':')
            }
            if (includeName) stringBuilder.append(')')
            return stringBuilder.toString()
        } else {
            // A non-callable symbol yields its name only when names are included; otherwise null
            // makes callers fall back.
            return symbol?.name.takeIf { includeName }
        }
    }

    // Int.MIN_VALUE when the string doesn't match at all
    override fun matchingDegree(string: String?): Int {
        val explanation = parent.matchingFragments(string) ?: return Int.MIN_VALUE
        return parent.matchingDegree(string, explanation)
    }

    private fun LookupElement.isValueBindingPattern(): Boolean =
        allLookupStrings.any { it.startsWith("let") || it.startsWith("var") }

    companion object {
        private fun String.stripOpeningParen(): String {
            // Splitting once on the first "(" or "[" and taking the last part turns "foo[bar" into
            // "bar" and leaves "foo" unchanged.
            return this.split("[\\[(]".toRegex(), limit = 2).last()
        }
    }
}
