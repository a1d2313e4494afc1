/*
 * Suggests variable names for Swift expressions, types and symbols, and makes them unique against
 * the names visible at a PSI location. suggestNames resolves an expression to the symbol it calls
 * or references, collects names from that symbol and then from the expression's type into one
 * insertion-ordered set, drops invalid identifiers and falls back to "v". Type-based names come
 * from a visitor that looks through optional, opaque, existential and inout wrappers, pluralizes
 * array and variadic element names, and uses short fixed names for common standard types.
 * escapeNamesForContext gathers every name that a synthetic "any" reference at the context
 * resolves to and passes them to makeUniqueNames, which adds each name it returns to the used set
 * so that later suggestions avoid it too.
 */
@file:JvmName("SwiftNameSuggestionUtils")

package com.jetbrains.swift.refactoring

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.NameUtil
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.reference.newResultProcessor
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftArrayType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftExistentialType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOpaqueType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Returned when no candidate passes validation, and also added by the visitor for any type kind
 * without a specific rule.
 */
const val FALL_BACK_NAME = "v"
const val CLOSURE_NAME = "closure"
const val FUNCTION_NAME = "function"

/**
 * getPredefinedName returns the first entry whose qualified name the symbol has, so Float and
 * CGFloat both give "fl".
 */
private val typeNamesSingular = listOf(
  SwiftCommonClassNames.character to "c",
  SwiftCommonClassNames.swiftInt to "i",
  SwiftCommonClassNames.swiftString to "s",
  SwiftCommonClassNames.swiftDouble to "d",
  SwiftCommonClassNames.swiftFloat to "fl",
  SwiftCommonClassNames.cgFloat to "fl",
  SwiftCommonClassNames.swiftBool to "b"
)

private val typeNamesPlural = listOf(
  SwiftCommonClassNames.character to "chars",
  SwiftCommonClassNames.swiftInt to "ints",
  SwiftCommonClassNames.swiftString to "strings",
  SwiftCommonClassNames.swiftDouble to "doubles",
  SwiftCommonClassNames.swiftFloat to "floats",
  SwiftCommonClassNames.cgFloat to "floats",
  SwiftCommonClassNames.swiftBool to "bools"
)

/**
 * Only calls and references are resolved, so other expressions are named from their type alone.
 */
fun suggestNames(expression: SwiftExpression?): List<String> {
  if (expression == null) return emptyList()

  val calledSymbol = when (expression) {
    is SwiftCallExpression -> expression.resolveToSymbol()
    is SwiftReferenceElement<*> -> expression.resolveToSymbol()
    else -> null
  }

  return suggestNames(expression.type, calledSymbol, expression.project)
}

/**
 * Symbol names go in before type names, and the LinkedHashSet keeps that order while collapsing
 * duplicates.
 */
fun suggestNames(type: SwiftType?, calledSymbol: SwiftSymbol?, project: Project): List<String> {
  val names = LinkedHashSet<String>()
  if (calledSymbol != null) {
    names.addAll(suggestNamesBySymbol(calledSymbol, project))
  }
  if (type != null) {
    names.addAll(suggestNamesByType(type, project))
  }
  // If no candidate passes SwiftNameUtil.isValidName, the result is the single name "v".
  return names.filter { name -> SwiftNameUtil.isValidName(name) }
    .ifEmpty { listOf(FALL_BACK_NAME) }
}

private fun suggestNamesByType(type: SwiftType, project: Project): Iterable<String> {
  val names = LinkedHashSet<String>()
  // Wrapper types pass their component to this same visitor, so Int? gives the same names as Int.
  type.accept(object : SwiftTypeVisitor<Unit?>() {
    override fun visitClassType(type: SwiftClassType) {
      val symbol = type.resolveToSymbol()
      if (symbol != null) {
        names.addAll(suggestNamesBySymbol(symbol, project))
      }
    }

    override fun visitFunctionType(type: SwiftFunctionType) {
      names.add(CLOSURE_NAME)
      names.add(FUNCTION_NAME)
    }

    override fun visitOpaqueType(type: SwiftOpaqueType) {
      type.component.accept(this)
    }

    override fun visitExistentialType(type: SwiftExistentialType) {
      type.component.accept(this)
    }

    override fun visitOptionalType(type: SwiftOptionalType) {
      type.component.accept(this)
    }

    override fun visitInoutIsolatedType(type: SwiftInoutIsolatedType) {
      type.component.accept(this)
    }

    override fun visitEllipsisType(type: SwiftEllipsisType) {
      pluralizeComponent(type.component)
    }

    override fun visitArrayType(type: SwiftArrayType) {
      pluralizeComponent(type.componentType)
    }

    // Nested arrays are unwrapped first, so [[String]] gives "strings" and not a doubled plural.
    fun pluralizeComponent(componentType: SwiftType) {
      var inner = componentType
      while (inner is SwiftArrayType) inner = inner.componentType
      val symbol = SwiftTypeUtil.resolveClassTypeSymbol(inner)
      val predefined = if (symbol != null) getPredefinedName(symbol, true, project) else null
      if (predefined != null) names.add(predefined)
      else {
        // A fresh visitor run collects the element's names separately, so each one can be passed
        // through StringUtil.pluralize before it is merged.
        suggestNamesByType(inner, project).forEach { name: String -> names.add(StringUtil.pluralize(name)) }
      }
    }

    override fun visitTupleType(type: SwiftTupleType) {
      // The empty tuple is Swift's Void.
      names.add(if (type.itemCount() == 0) "void" else "tuple")
    }

    override fun visitProtocolCompositionType(type: SwiftProtocolCompositionType) {
      // A composition with no protocols is Any. Otherwise each protocol adds its own names.
      if (type.protocols.isEmpty()) {
        names.add("any")
      } else {
        for (classType in type.protocols) {
          classType.accept(this)
        }
      }
    }

    override fun visitType(type: SwiftType) {
      names.add(FALL_BACK_NAME)
    }

    override fun visitMetaType(type: SwiftMetaType) {
      // For example, String's metatype resolves to the predefined name "s" and so gives "sType".
      suggestNamesByType(type.component, project).forEach { name: String -> names.add("${name}Type") }
    }
  })
  return names
}

/**
 * when takes the first matching branch, so a symbol that fits several of these kinds is handled by
 * the earliest one.
 */
private fun suggestNamesBySymbol(symbol: SwiftSymbol, project: Project): Sequence<String> {
  return when (symbol) {
    is SwiftInitializerSymbol -> {
      // An initializer is named after the type it constructs, or gets no names if that type is
      // unknown.
      symbol.containingTypeSymbol?.let { suggestNamesBySymbol(it, project) } ?: emptySequence()
    }

    is SwiftSubscriptSymbol -> {
      suggestNamesByType(symbol.swiftDeclaredType.image, project).asSequence()
    }

    is SwiftFunctionSymbol -> {
      // Names taken from the function's own name come first, with a leading verb stripped,
      // followed by names from its declared type.
      suggestFunctionNames(symbol) + suggestNamesByType(symbol.swiftDeclaredType.image, project)
    }

    is SwiftExtensionSymbol -> {
      // An extension is named after its base type.
      symbol.resolveBaseTypeSymbol()?.let { suggestNamesBySymbol(it, project) } ?: emptySequence()
    }

    is SwiftTypeSymbol -> {
      // A predefined short name replaces the name-derived suggestions entirely, so Int gives only
      // "i".
      getPredefinedName(symbol, false, project)?.let { sequenceOf(it) } ?: suggestNamesBySymbolName(symbol)
    }

    else -> {
      suggestNamesBySymbolName(symbol)
    }
  }
}

private fun suggestNamesBySymbolName(symbol: SwiftSymbol): Sequence<String> {
  return getUsefulName(symbol)?.let { name ->
    NameUtil.getSuggestionsByName(name, "", "", false, false, false).asSequence()
  } ?: emptySequence()
}

/**
 * "<unnamed>" and names starting with "$" give null, so they yield no suggestions and are not
 * counted as used names.
 */
private fun getUsefulName(symbol: SwiftSymbol): String? {
  val name = symbol.name
  return name.takeIf { it != "<unnamed>" && !it.startsWith("$") }
}

private fun getPredefinedName(symbol: SwiftTypeSymbol, isPlural: Boolean, project: Project): String? {
  return (if (isPlural) typeNamesPlural else typeNamesSingular).firstNotNullOfOrNull { (typeName, name) ->
    name.takeIf { symbol.hasQualifiedName(typeName, project) }
  }
}

private fun suggestFunctionNames(symbol: SwiftFunctionSymbol): Sequence<String> {
  val usefulName = getUsefulName(symbol)
  val functionName = usefulName?.let { stripLeadingVerb(it) }
  return if (functionName != null) NameUtil.getSuggestionsByName(functionName, "", "", false, false, false).asSequence() else emptySequence()
}

/**
 * The check is case-sensitive. "getUser" splits into "get" and "User", and removing the first
 * word's length leaves "User", while "GetUser" stays unchanged.
 */
private fun stripLeadingVerb(name: String): String {
  val words = NameUtil.nameToWords(name)
  val firstWord = words.first()
  return when (firstWord) {
    "create", "is", "get", "find" -> name.substring(firstWord.length)
    else -> name
  }
}

/**
 * The prefix and suffix are passed on to UniqueNameGenerator when candidates are built.
 */
@JvmOverloads
fun escapeNamesForContext(names: Iterable<String>, context: PsiElement, prefix: String = "", suffix: String = ""): Sequence<String> {
  val usedNames = collectUsedReferenceExpressionsForContext(context)
  return makeUniqueNames(names.asSequence(), usedNames, prefix, suffix)
}

/**
 * Resolves a reference named "any" created at the context to collect every name visible there.
 */
fun collectUsedReferenceExpressionsForContext(context: PsiElement): Set<String> {
  val referenceExpression = SwiftPsiElementFactory.getInstance(context).createReferenceExpressionFromText("any", context, false)
  return multiResolveReferenceAll(referenceExpression)
}

/**
 * Does the same with the label of a break statement, so it collects the loop labels visible at the
 * context.
 */
fun collectUsedLabelReferencesForContext(context: PsiElement): Set<String> {
  var label = SwiftPsiElementFactory.getInstance(context).createBreakStatement("any", context)
  return multiResolveReferenceAll(label.labelReference!!)
}

private fun multiResolveReferenceAll(element: SwiftReferenceElement<*>): Set<String> {
  val names = LinkedHashSet<String>()
  // The processor returns true so that resolution goes on and every result is collected.
  element.multiResolveReference(newResultProcessor(true, false) { results ->
    results.forEach { symbolResult ->
      val symbol = symbolResult.symbol
      val name = getUsefulName(symbol)
      if (name != null) {
        names.add(name)
      }
    }
    true
  })
  return names
}

@JvmOverloads
fun makeUniqueNames(names: Sequence<String>, usedNames: Collection<String>, prefix: String = "", suffix: String = ""): Sequence<String> {
  // The caller's collection is copied so it is never changed. The sequence is lazy, so each name
  // is checked against the names produced before it, in the order it is consumed.
  val currentUsedNames = usedNames.toMutableSet()
  return names.map { oldName ->
    makeUniqueName(oldName, currentUsedNames, prefix, suffix).also {
      currentUsedNames.add(it)
    }
  }
}

@JvmOverloads
fun makeUniqueName(name: String, usedNames: Collection<String>, prefix: String = "", suffix: String = ""): String {
  // UniqueNameGenerator tries variants of the name until one is not in usedNames.
  return UniqueNameGenerator.generateUniqueName(name, prefix, suffix, usedNames)
}

/**
 * Returns a variant of the name that does not resolve to any type within its context.
 *
 * @param name the name to escape
 * @param context the context within which the name should not resolve
 * @param project the project to search for symbols
 * @return a unique name that does not resolve to any symbol within the context
 */
fun escapeTypeName(name: String, context: SwiftMemberSymbol, project: Project): String {
  // A candidate is accepted only when a class type with that name, built at the context, resolves
  // to no symbol.
  val swiftContext = SwiftContext.of(context, project)
  val typeFactory = SwiftTypeFactory.getInstance()
  return UniqueNameGenerator.generateUniqueName(name) { suggestedName ->
    typeFactory.createClassType(suggestedName, emptyList(), context, swiftContext).resolveToSymbol() == null
  }
}
