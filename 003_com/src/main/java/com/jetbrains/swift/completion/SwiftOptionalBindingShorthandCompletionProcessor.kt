/*
 * For Swift compiler 5.7 and later, works out which shorthand optional-binding form fits the
 * caret: a bare identifier, a name after let/var, or a whole statement head. It then adds matching
 * lookup elements for a symbol or for self. Both public entry points run through process, which
 * picks the form, builds the elements and sends them to the batch when one is given, otherwise to
 * the result set. A symbol is offered only when its type, as seen from the enclosing expression,
 * is an explicit optional. Each element records whether it sits in a guard, so that the inserted
 * braces include else.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.jetbrains.swift.completion.buildLookupElement
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftConditionClauseOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.impl.types.adjustOptionalLevelForContext
import com.jetbrains.swift.completion.SwiftCompletionPriority.Companion.completionPriority
import com.jetbrains.swift.psi.impl.types.isOptionalBindingDeclaration
import com.jetbrains.swift.psi.impl.types.isOptionalBindingIdentifier
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * This class is responsible for adding Swift 5.7 optional shorthand syntax for optionals:
 * if let frame {
 *    ...
 * }
 */
class SwiftOptionalBindingShorthandCompletionProcessor @JvmOverloads constructor(private val parameters: CompletionParameters,
                                                                                 private val calledReference: SwiftReferenceElement<*>,
                                                                                 private val context: ProcessingContext,
                                                                                 private val result: CompletionResultSet,
                                                                                 private val batch: BatchingResultSet? = null) {
  private val project = parameters.position.project
  /**
   * Prefix matcher of the result set; it filters both the keyword prefixes and the symbol names.
   */
  private val matcher = result.prefixMatcher

  /**
   * Represents types of code completion for optional binding shorthand.
   */
  enum class OptionalBindingCompletionType(val prefixes: List<String>) {
    /**
     * Basic completion type. Triggers on identifiers.
     */
    IDENTIFIER(emptyList()),

    /**
     * LET and VAR keywords without guard/if/while
     */
    DECLARATION(listOf("let ", "var ")),

    /**
     *  Every keyword
     */
    FULL(listOf("guard let ", "if let ", "while let ")),
  }

  /**
   * Returns null, and adds nothing, when the caret fits no shorthand form.
   */
  fun processSymbol(symbolResult: SwiftSymbolResult<out SwiftSymbol>) : OptionalBindingCompletionType? {
    return process(symbolResult)
  }

  /**
   * Passing null skips the optional-type check, so "self" is offered with local priority.
   */
  fun processWeakSelf(): OptionalBindingCompletionType? {
    return process(null)
  }

  private fun process(symbolResult: SwiftSymbolResult<out SwiftSymbol>?): OptionalBindingCompletionType? {
    val position = parameters.position
    // Leaves early before any element is built, which also covers compilers older than 5.7.
    val completionType = getOptionalBindingShorthandCompletionType(position) ?: return null
    val lookupElements = getOptionalBindingShorthandLookupElements(symbolResult, completionType)
    // A batch, when present, takes the elements instead of the result set.
    if (batch != null) {
      batch.addAll(lookupElements)
    } else {
      result.addAllElements(lookupElements)
    }
    return completionType
  }


  private fun getOptionalBindingShorthandCompletionType(element: PsiElement): OptionalBindingCompletionType? {
    if (!SwiftCompilerSettings.isCompilerVersion(5, 7)) {
      return null
    }
    val leaf = element as? LeafPsiElement ?: return null
    // Checked in order: identifier first, then declaration, then the statement flag from the
    // processing context. FULL needs that flag to be exactly true; a missing or false flag yields
    // null.
    return if (leaf.isOptionalBindingIdentifier()) {
      OptionalBindingCompletionType.IDENTIFIER
    } else if (leaf.isOptionalBindingDeclaration()) {
      OptionalBindingCompletionType.DECLARATION
    } else if (context.get(SwiftReferencesCompletionContributor.IS_IN_STATEMENT) == true) {
      OptionalBindingCompletionType.FULL
    } else {
      null
    }
  }

  private fun getOptionalBindingShorthandLookupElements(symbolResult: SwiftSymbolResult<out SwiftSymbol>?, completionType: OptionalBindingCompletionType): List<LookupElement> {
    val priority: SwiftCompletionPriority
    if (symbolResult != null) {
      val symbol = symbolResult.symbol
      val position = parameters.position
      // Nearest strictly enclosing expression. Without one there is nothing to adjust the type
      // against, so no elements are produced.
      val reference = PsiTreeUtil.getParentOfType(position, SwiftExpression::class.java, true) ?: return emptyList()
      // A missing type, or one that is not an explicit optional after adjustment, yields no
      // elements.
      val type = symbol.swiftType?.adjustOptionalLevelForContext(symbol, reference)
      if (type == null) return emptyList()
      if (!SwiftTypeUtil.isExplicitOptional(type)) return emptyList()
      // The declaration kind of the symbol decides its priority. Self uses local priority instead.
      priority = symbol.declarationKind.completionPriority
    } else {
      priority = SwiftCompletionPriority.LOCAL_PRIORITY
    }
    val lookupElements = if (symbolResult != null)
      getLookupElementsForSymbol(symbolResult, completionType)
    else
      getLookupElementsForSelf(completionType)
    // Every element of one call gets the same priority.
    return lookupElements.map { SwiftCompletionPriority.withPriority(it, priority) }
  }

  private fun getLookupElementsForSymbol(symbolResult: SwiftSymbolResult<out SwiftSymbol>, completionType: OptionalBindingCompletionType): List<LookupElement> {
    val symbol = symbolResult.symbol
    val name = symbol.presentableName
    val icon = symbol.getIcon(project)
    val elements = mutableListOf<LookupElement>()
    // Keeps only the prefixes the typed text matches. For example, with DECLARATION and "va" typed
    // only "var " survives, giving "var frame"; with FULL and "g" typed only "guard let frame"
    // remains.
    if (completionType.prefixes.isNotEmpty()) {
      completionType
        .prefixes
        .asSequence()
        .filter { matcher.prefixMatches(it) }
        .forEach { elements.add(SwiftOptionalBindingShorthandLookupElement(name, it, icon, inGuard(it))) }
    } else if (completionType == OptionalBindingCompletionType.IDENTIFIER && matcher.isStartMatch(symbol.name)) {
      elements.add(buildLookupElement(symbolResult, symbol.isCallable, calledReference))
      elements.add(SwiftOptionalBindingShorthandLookupElement(name, "", icon, inGuard("")))
    }
    return elements
  }

  private fun getLookupElementsForSelf(completionType: OptionalBindingCompletionType): List<LookupElement> {
    return if (completionType.prefixes.isNotEmpty()) {
      completionType
        .prefixes
        .asSequence()
        .filter { matcher.prefixMatches(it) }
        .map { SwiftOptionalBindingShorthandLookupElement("self", it, null, inGuard(it)) }
        .toList()
    } else {
      // For IDENTIFIER the bare "self" item is added without checking the matcher.
      listOf(SwiftOptionalBindingShorthandLookupElement("self", "", null, inGuard("")))
    }
  }

  /**
   * True when the nearest condition-clause owner is a guard statement or the prefix starts with
   * "guard". For example, "guard let " gives true even outside a guard.
   */
  private fun inGuard(prefix: String): Boolean {
    val position = parameters.position
    return PsiTreeUtil.getParentOfType(position, SwiftConditionClauseOwner::class.java, true) is SwiftGuardStatement
           || prefix.startsWith("guard")
  }
}
