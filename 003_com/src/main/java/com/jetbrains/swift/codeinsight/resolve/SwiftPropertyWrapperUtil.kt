@file:JvmName("SwiftPropertyWrapperUtil")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Conditions
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftPropertySymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSettableVariableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftWrappedPropertyProjectedSymbol
import com.jetbrains.swift.symbols.impl.SwiftWrappedPropertyStorageSymbol

private const val WRAPPED_VALUE = "wrappedValue"
private const val PROJECTED_VALUE = "projectedValue"

val SwiftReferenceElement<*>.isStorageReference: Boolean
  get() {
    val name = name
    // The cheap prefix check comes first, so only names starting with '_' pay for resolving.
    if (name == null || name[0] != '_') return false

    // A '_' name alone is not enough: the symbol must be the synthesized storage of a wrapped
    // property.
    val symbol = resolveToSymbol()
    if (symbol !is SwiftWrappedPropertyStorageSymbol) return false

    return true
  }

val SwiftReferenceElement<*>.isProjectionReference: Boolean
  get() = name?.get(0) == '$'

fun SwiftVariableSymbol.isWrapped(project: Project) = resolvePropertyWrapper(project, containingFile) != null

fun SwiftVariableSymbol.hasProjectedValue(project: Project): Boolean = findWrapperProjectedValue(project) != null

fun SwiftVariableSymbol.isWrappedValueUninitialized(project: Project): Boolean? {
  val propertyWrapper = resolvePropertyWrapper(project, containingFile)?.symbol ?: return null
  return propertyWrapper.findProperty(WRAPPED_VALUE)?.isUninitialized
}

private fun SwiftVariableSymbol.findWrapperProjectedValue(project: Project): SwiftVariableSymbol? {
  val symbol = resolvePropertyWrapper(project, containingFile)?.symbol ?: return null
  return symbol.findProperty(PROJECTED_VALUE)
}

fun SwiftVariableSymbol.inferStorageType(project: Project): SwiftType {
  val result = resolvePropertyWrapper(project, containingFile) ?: return SwiftType.UNKNOWN

  val propertyWrapper = result.symbol

  val wrapperType = propertyWrapper.swiftType
  val substitutor = inferSubstitutor(propertyWrapper, project, result.substitutor) ?: return wrapperType

  return SwiftTypeFactory.getInstance().createClassType(propertyWrapper, substitutor, null as SwiftMemberSymbol?)
}

fun SwiftVariableSymbol.inferProjectedType(project: Project, virtualFile: VirtualFile?): SwiftType {
  val result = resolvePropertyWrapper(project, virtualFile) ?: return SwiftType.UNKNOWN
  val propertyWrapper = result.symbol
  val projectedValue = propertyWrapper.findProperty(PROJECTED_VALUE) ?: return SwiftType.UNKNOWN
  val wrapperType = projectedValue.swiftType

  val inferredSubstitutor = inferSubstitutor(propertyWrapper, project, result.substitutor) ?: return wrapperType

  return inferredSubstitutor.substitute(wrapperType)
}

/** True if _foo is readonly */
fun SwiftVariableSymbol.isStorageReadOnly(project: Project): Boolean? {
  val result = resolvePropertyWrapper(project, containingFile) ?: return null
  val propertyWrapper = result.symbol
  val wrappedValue = propertyWrapper.findProperty(WRAPPED_VALUE) ?: return null
  return wrappedValue is SwiftSettableVariableSymbol && wrappedValue.isReadOnly
}

/** True if $foo is readonly */
fun SwiftVariableSymbol.isProjectedReadOnly(project: Project): Boolean? {
  val result = resolvePropertyWrapper(project, containingFile) ?: return null
  val propertyWrapper = result.symbol
  val projectedValue = propertyWrapper.findProperty(PROJECTED_VALUE) ?: return null
  return projectedValue is SwiftSettableVariableSymbol && projectedValue.isReadOnly
}

/**
 * The first attribute that is not built in is taken as the wrapper type; any later custom
 * attributes are ignored.
 */
private fun SwiftVariableSymbol.resolvePropertyWrapper(project: Project,
                                           virtualFile: VirtualFile?): SwiftSymbolResult<out SwiftTypeSymbol>? =
  swiftAttributes.attributes
    .firstOrNull { !it.isBuiltIn }
    ?.advancedResolve(project, virtualFile)
    ?.asSymbolResult()


private fun SwiftVariableSymbol.inferSubstitutor(propertyWrapper: SwiftTypeSymbol,
                                                 project: Project,
                                                 substitutor: SwiftSubstitutor): SwiftSubstitutor? {
  // A non-generic wrapper needs no inference; callers then fall back to the wrapper's declared
  // type.
  if (propertyWrapper.genericParameters.isEmpty()) return null

  val wrappedValue = propertyWrapper.findProperty(WRAPPED_VALUE) ?: return null
  val place = SwiftPlace.of(this, project)
  // Matches wrappedValue's type invariantly against the variable's type. For example, wrapper
  // Box<T> with wrappedValue: T on a variable of type Int gives T = Int, so the storage type is
  // Box<Int>.
  return SwiftSubstitutorInferenceHelper(place, SwiftCovariance.invariant, true, Conditions.alwaysTrue())
    .check(wrappedValue.swiftType, swiftType, substitutor)
}

/**
 * Members sharing the name but not variables, such as methods, are skipped.
 */
private fun SwiftTypeSymbol.findProperty(name: String) = rawMembers[name].firstOrNull { it is SwiftVariableSymbol } as SwiftVariableSymbol?

fun SwiftVariableDeclaration.createImplicitPropertyWrapperInitType(): SwiftTupleType? {
  // Only one pattern binding one variable qualifies, so `var a, b` returns null.
  val patternInitializer = patternInitializerList.singleElement() ?: return null
  val variable = patternInitializer.variables.singleElement() ?: return null

  // The single synthesized parameter is labeled wrappedValue, has the variable's type and uses the
  // variable's initializer as its default.
  val parameter = object : SwiftSequencedType.Item {
    override fun getSwiftType(): SwiftType = variable.swiftType

    override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = SwiftResolveResult.empty()

    override fun getExternalName(): String = WRAPPED_VALUE

    override fun getInitializer(): SwiftExpression? = patternInitializer.initializer?.expression
  }

  return SwiftTypeFactory.getInstance().createTupleTypeOfItems(listOf(parameter))
}

private fun <T> Collection<T>.singleElement(): T? = if (size == 1) first() else null

fun SwiftInitializerSymbol.isImplicitPropertyWrapperInit(): Boolean {
  val type = swiftDeclaredType
  val domain = type.domain
  // Recognized by shape: exactly one parameter labeled wrappedValue. An explicit
  // init(wrappedValue:) therefore also matches.
  return domain.itemCount() == 1 && domain[0].externalName == WRAPPED_VALUE
}

fun processSyntheticPropertyWrapperSymbols(processor: SwiftSymbolProcessor,
                                           variableSymbolProvider: (SwiftSymbolProcessor) -> Boolean): Boolean {
  val name = processor.name
  // A one-character name is only the prefix, with no underlying variable name, so there is nothing
  // to look up.
  if (name?.length == 1) return true

  val hasUnderscorePrefix = processor.acceptsPrefix("_")
  val hasDollarPrefix = processor.acceptsPrefix("$")
  // Synthesized symbols exist only as "_foo" or "$foo", so other names skip the lookup.
  if (!hasUnderscorePrefix && !hasDollarPrefix) return true

  val variableSymbolProcessor = object : SwiftAbstractSymbolProcessor<SwiftVariableSymbol>(
    name?.substring(1), processor.place, SwiftDeclarationKind.WRAPPABLE_VARIABLES
  ) {
    override fun processImpl(symbol: SwiftVariableSymbol, state: ResolveState): Boolean {
      if (symbol.isWrapped) {
        // Returning false stops the whole walk once the outer processor is done.
        if (hasUnderscorePrefix && symbol is SwiftPropertySymbol &&
            !processor.process(SwiftWrappedPropertyStorageSymbol(symbol), state)) return false

        if (hasDollarPrefix && !processProjectedValue(symbol, state)) return false
      }

      return true
    }

    private fun processProjectedValue(symbol: SwiftVariableSymbol, state: ResolveState): Boolean {
      // Without projectedValue, "$foo" is still offered, but its validity is marked
      // PROJECTING_WRAPPER_EXPECTED.
      val updatedState = if (!symbol.hasProjectedValue(project)) {
        val validity = state.validity
          .merge(SwiftResolveResult.Validity.PROJECTING_WRAPPER_EXPECTED)
        state.withValidity(validity)
      } else state

      return processor.process(SwiftWrappedPropertyProjectedSymbol(symbol), updatedState)
    }
  }
  return variableSymbolProvider(variableSymbolProcessor)
}
