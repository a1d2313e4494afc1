/*
 * Builds closure-literal completion items for Swift and decides how much of each closure signature
 * to spell out. addSignature feeds every candidate function type into four counters: by label, by
 * parameter count, by distinct type and by domain. generateClosureInsertText reads those counters,
 * adding parameter or result types only when the candidates would otherwise look alike. Signatures
 * must therefore be added before lookup elements are created, because each element fixes its text
 * when it is constructed. Whether the context is a call argument is settled once at construction,
 * and it decides whether a single tuple parameter is split into separate closure parameters.
 */
package com.jetbrains.swift.completion

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.ObjectIntHashMap
import com.intellij.util.containers.ObjectIntMap
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.completion.inserthandlers.SwiftClosureInsertHandler
import com.jetbrains.swift.lang.generate.prepareParameterText
import com.jetbrains.swift.lang.generate.suggestParameterNames
import com.jetbrains.swift.psi.SwiftBracketArgumentList
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.UnwrappedTupleDomainItem
import com.jetbrains.swift.psi.impl.types.asTupleType
import com.jetbrains.swift.psi.impl.types.substitution.hasUnsubstitutedGenerics
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftTypeSet
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import it.unimi.dsi.fastutil.ints.Int2IntMap
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap

/**
 * isCallArgument defaults to whether the context lies inside a call expression or a bracket
 * argument list; the search stops at the nearest control-flow owner.
 */
internal class SwiftClosureCompleter @JvmOverloads constructor(
  private val context: PsiElement,
  private val isCallArgument: Boolean = context.isCallArgument(),
) {
  private val nameToCount: ObjectIntMap<String> = ObjectIntHashMap()
  private val sizeToCount: Int2IntMap = Int2IntOpenHashMap()
  /**
   * Being a set, its size counts distinct function types as SwiftTypeSet compares them in this
   * context, not the number of addSignature calls.
   */
  private val numberOfTypes: MutableSet<SwiftType> = SwiftTypeSet(SwiftContext.of(context))
  private val domainToCount: ObjectIntMap<SwiftFunctionDomainType> = ObjectIntHashMap()
  private val codeStyle: CommonCodeStyleSettings = CodeStyle.getLanguageSettings(context.containingFile)

  fun addSignature(name: String?, type: SwiftFunctionType) {
    // The problem is only logged, and the signature is still recorded below.
    if (type.isAutoclosure) {
      OCLog.LOG.error("it's not allowed to pass a closure as @autoclosure argument: " + type.getPresentableText())
    }
    val domain = type.unwrapDomain()
    val size = domain.itemCount()
    if (name != null) {
      nameToCount.put(name, nameToCount.getOrDefault(name, 0) + 1)
    }
    // Increments the count for this parameter count, and addExact throws on int overflow rather
    // than wrapping.
    sizeToCount.mergeInt(size, 1, Math::addExact)
    numberOfTypes.add(type)
    domainToCount.put(domain, domainToCount.getOrDefault(domain, 0) + 1)
  }

  /**
   * For a call argument whose only parameter is a tuple, returns a domain made of the tuple's items,
   * so that the closure gets one parameter per tuple element.
   */
  private fun SwiftFunctionType.unwrapDomain(): SwiftFunctionDomainType {
    val domain = domain
    // For example, in a call argument a domain of one item typed (Int, String) becomes a two-item
    // domain, so the closure gets two parameters.
    if (isCallArgument && domain.itemCount() == 1) {
      val singleArgument = domain[0].getSwiftType()
      if (singleArgument !is SwiftTupleType || singleArgument.shouldUnwrapDomainArgument()) {
        val tupleType = singleArgument.asTupleType()
        if (tupleType != null) {
          return SwiftTypeFactory.getInstance().createDomainTypeOfItems(
            tupleType.items.map { UnwrappedTupleDomainItem(it) })
        }
      }
    }
    return domain
  }

  /**
   * A tuple is unwrapped only if it doesn't have exactly one item and none of its items is a tuple itself.
   */
  private fun SwiftTupleType.shouldUnwrapDomainArgument(): Boolean {
    return if (itemCount() != 1) {
      items.none {
        it.getSwiftType().asTupleType() != null
      }
    }
    else {
      false
    }
  }

  fun createClosureLookupElement(label: String?, type: SwiftFunctionType, skipClosingBrace: Boolean): LookupElement {
    if (type.isAutoclosure) {
      OCLog.LOG.error("it's not allowed to pass a closure as @autoclosure argument: " + type.getPresentableText())
    }
    return SwiftCompletionPriority.withPriority(
      SwiftClosureLookupElement(label, type, skipClosingBrace),
      SwiftCompletionPriority.CLOSURE_ARGUMENT_PRIORITY)
  }

  fun createInsertHandler(type: SwiftFunctionType): SwiftClosureInsertHandler {
    return SwiftClosureInsertHandler(
      type,
      type.unwrapDomain() as SwiftSequencedType<*>)
  }

  inner class SwiftClosureLookupElement(label: String?, type: SwiftFunctionType, skipClosingBrace: Boolean) : SwiftLookupElement<SwiftFunctionType>(
    type) {
    private val prefix = if (label != null) "$label: " else ""
    /**
     * Computed once here, so it reflects the counters as they stand when the element is created.
     */
    private val lookupString: String = prefix + generateClosureInsertText(label, type, skipClosingBrace)
    override fun renderElementForCache(presentation: LookupElementPresentation) {
      // The preview always shows full types, unlike the inserted text.
      presentation.itemText = "${prefix}${generateClosureLookupText(`object`)}"
      presentation.isItemTextBold = true
      presentation.icon = AllIcons.Nodes.Lambda
    }

    override fun getLookupString(): String = lookupString

    override fun getInsertHandler(): InsertHandler<in SwiftLookupElement<in SwiftFunctionType>> {
      return (createInsertHandler(getObject())) as InsertHandler<in SwiftLookupElement<in SwiftFunctionType>>
    }

    /**
     * Equality uses only the inserted text, so two types that generate identical text collapse
     * into one lookup entry.
     */
    override fun equals(other: Any?): Boolean = this === other || other is SwiftClosureLookupElement && lookupString == other.lookupString

    override fun hashCode(): Int = lookupString.hashCode()
  }

  fun generateClosureInsertText(name: String?, type: SwiftFunctionType, skipClosingBrace: Boolean): String {
    val builder = StringBuilder()
    val domain = type.unwrapDomain()
    val parameterCount = type.unwrapDomain().itemCount()
    // The type is ambiguous only if more than one distinct type was added, and the name only if it
    // is missing or its count is not exactly one.
    val isAmbiguousType = numberOfTypes.size > 1
    val isAmbiguousName = name == null || nameToCount[name] != 1
    // Parameter types appear when both are ambiguous and more than one signature shares this
    // parameter count (a missing count reads as 0), or when generics remain unsubstituted. For
    // example, types (Int)->Void and (String)->Void under one shared label give two types, a name
    // count of 2 and sizeToCount[1] = 2, so types are shown; each domain counts 1, so the result
    // type is not.
    val showParamTypes = (isAmbiguousType && isAmbiguousName && sizeToCount[parameterCount] > 1) || type.hasUnsubstitutedGenerics()
    val showResultType = (isAmbiguousType && isAmbiguousName && domainToCount[domain] > 1) || type.image.hasUnsubstitutedGenerics()
    // Typed parameters need parentheses, and so does a zero-parameter closure with a result type,
    // which yields "() -> T".
    val showDomainParentheses = showParamTypes || (showResultType && parameterCount == 0)
    // "in" is required whenever a parameter list or a result type precedes the body.
    val showInKeyword = showParamTypes || showResultType || parameterCount > 0
    builder.append("{")
    if (codeStyle.SPACE_WITHIN_BRACES) {
      builder.append(" ")
    }
    if (showDomainParentheses) {
      builder.append('(')
    }
    val items = domain.items
    // Names are suggested for the unwrapped items, so index i matches domain[i] in the loop below.
    val parameterNames = suggestParameterNames(null, items, context.project)
    for (i in 0 until domain.itemCount()) {
      if (i > 0) {
        builder.append(", ")
      }
      builder.append(prepareParameterText(parameterNames[i], SwiftDeclarationKind.closure))
      if (showParamTypes) {
        builder.append(": ")
        builder.append(domain[i].getSwiftType().getReferenceAdjustedText(context))
      }
    }
    if (showDomainParentheses) {
      builder.append(')')
    }
    if (showResultType) {
      builder.append(" -> ")
      builder.append(type.image.getReferenceAdjustedText(context))
    }
    if (showInKeyword) {
      builder.append(" in ")
    }
    if (codeStyle.SPACE_WITHIN_BRACES) {
      builder.append(" ")
    }
    // Leaves the closure open when the caller asks to skip the closing brace.
    if (!skipClosingBrace) {
      builder.append("}")
    }
    return builder.toString()
  }

  private fun generateClosureLookupText(type: SwiftFunctionType): String {
    val builder = StringBuilder()
    builder.append("{")
    if (codeStyle.SPACE_WITHIN_BRACES) {
      builder.append(" ")
    }
    builder.append("(")
    val items = type.unwrapDomain().items
    items.joinTo(builder) { it.getSwiftType().getPresentableText() }
    builder.append(") -> ").append(type.image.getPresentableText()).append(" in …")
    if (codeStyle.SPACE_WITHIN_BRACES) {
      builder.append(" ")
    }
    builder.append("}")
    return builder.toString()
  }
}

/**
 * Because the parent search stops at a control-flow owner, a position inside a closure body that
 * is itself passed to a call is not treated as a call argument.
 */
private fun PsiElement.isCallArgument(): Boolean {
  return PsiTreeUtil.getParentOfType(this, SwiftCallExpression::class.java, true, SwiftControlFlowOwner::class.java) != null ||
         PsiTreeUtil.getParentOfType(this, SwiftBracketArgumentList::class.java, true, SwiftControlFlowOwner::class.java) != null
}
