/*
 * Builds a signature string for callable symbols, shaped like name(label:label:), and matches the
 * completion prefix against it. The matching itself is handed to a camel-hump matcher built on the
 * same prefix. Lookup elements that wrap a symbol result or a member chooser object get this
 * string form. Other elements, and symbols that are not callable, fall back to the delegate's
 * plain name or element matching.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftCallableSymbol

/**
 * A leading "[" is stripped before the prefix is stored, so "[foo" matches exactly as "foo" would.
 */
class SwiftWithParametersPrefixMatcher(prefix: String, private val includeName: Boolean) : PrefixMatcher(prefix.removePrefix("[")) {
  /**
   * The delegate uses myPrefix, the already stripped prefix, so both matchers see the same text.
   */
  private val parent = CamelHumpMatcher(myPrefix)

  fun prefixMatches(symbolResult: SwiftSymbolResult<*>): Boolean {
    val symbol = symbolResult.symbol
    val substitutor = symbolResult.substitutor
    val name = buildNameWithParameters(symbol, substitutor)
    if (name != null) {
      return parent.prefixMatches(name)
    }
    return parent.prefixMatches(symbolResult.symbol.name)
  }

  override fun prefixMatches(element: LookupElement): Boolean {
    val name = buildNameWithParameters(element)
    if (name != null) {
      return parent.prefixMatches(name)
    }
    return parent.prefixMatches(element)
  }

  override fun isStartMatch(element: LookupElement): Boolean {
    val name = buildNameWithParameters(element)
    if (name != null) {
      return parent.isStartMatch(name)
    }
    return parent.isStartMatch(element)
  }

  override fun prefixMatches(name: String): Boolean {
    return parent.prefixMatches(name)
  }

  /**
   * Passing includeName on keeps the cloned matcher building the same form of signature string.
   */
  override fun cloneWithPrefix(prefix: String): SwiftWithParametersPrefixMatcher {
    return SwiftWithParametersPrefixMatcher(prefix, includeName)
  }

  private fun buildNameWithParameters(element: LookupElement): String? {
    val lookupObject = element.`object`

    if (lookupObject is SwiftSymbolResult<*>) {
      val symbol = (lookupObject as SwiftSymbolResult<*>).symbol
      val substitutor = (lookupObject as SwiftSymbolResult<*>).substitutor
      return buildNameWithParameters(symbol, substitutor)
    } else if (lookupObject is SwiftMemberChooserObject) {
      // Member chooser objects carry no substitution, so EMPTY leaves the declared parameter types
      // as they are.
      val symbol: OCSymbol<*> = (lookupObject as SwiftMemberChooserObject).symbol as OCSymbol<*>
      val substitutor = SwiftSubstitutor.EMPTY
      return buildNameWithParameters(symbol, substitutor)
    } else {
      return null
    }
  }

  /**
   * Example: a callable foo with one parameter labelled x and one unlabelled Int parameter gives
   * "foo(x:Int:)" with includeName, and "(x:Int:)" without it.
   */
  private fun buildNameWithParameters(symbol: OCSymbol<*>, substitutor: SwiftSubstitutor): String? {
    if (symbol is SwiftCallableSymbol<*>) {
      val nameBuilder = StringBuilder()
      if (includeName) {
        nameBuilder.append(symbol.name)
      }
      nameBuilder.append('(')
      (symbol as SwiftCallableSymbol<*>).swiftDeclaredType.domain.let(substitutor::substitute).items.forEach {
        nameBuilder.append(it.externalName ?: it.swiftType.presentableText).append(':')
      }
      nameBuilder.append(')')
      return nameBuilder.toString()
    } else {
      return null
    }
  }
}
