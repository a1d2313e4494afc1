package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * The resolve state for a type that a custom attribute `@Name` names: such a type must be usable as an attribute
 * where it is written (a property wrapper on a property or parameter, a result builder on a function, property,
 * parameter or closure type, a global actor almost anywhere). Any other type gets
 * [Validity.PROPERTY_WRAPPER_OR_RESULT_BUILDER_ATTRIBUTE_EXPECTED]; the state is kept as it is otherwise.
 */
fun SwiftTypeSymbol.checkAttributeValidity(state: ResolveState, name: String?, kind: SwiftAttributeKind): ResolveState {
  if (name == null || state.isInvalid()) return state
  val isPropertyWrapper = getSwiftAttribute("propertyWrapper") != null
  val isResultBuilder = getSwiftAttribute("resultBuilder") != null || getSwiftAttribute("_functionBuilder") != null
  val isGlobalActor = getSwiftAttribute("globalActor") != null
  val valid = when (kind) {
    SwiftAttributeKind.PROPERTY_DECL -> isPropertyWrapper || isResultBuilder || isGlobalActor
    SwiftAttributeKind.PARAMETER -> isPropertyWrapper || isResultBuilder
    SwiftAttributeKind.FUNCTION_DECL, SwiftAttributeKind.METHOD_DECL -> isResultBuilder || isGlobalActor
    SwiftAttributeKind.PARAMETER_TYPE, SwiftAttributeKind.TYPE -> isResultBuilder || isGlobalActor
    SwiftAttributeKind.CLASS_DECL, SwiftAttributeKind.STRUCT_DECL, SwiftAttributeKind.ENUM_DECL,
    SwiftAttributeKind.PROTOCOL_DECL, SwiftAttributeKind.ACTOR_DECL -> isGlobalActor
    // Where the attribute applies is not known: any attribute type will do.
    else -> isPropertyWrapper || isResultBuilder || isGlobalActor
  }
  return if (valid) state else state.withValidity(Validity.PROPERTY_WRAPPER_OR_RESULT_BUILDER_ATTRIBUTE_EXPECTED)
}

/** The type can stand as a custom attribute where [kind] says it is written (see [checkAttributeValidity]). */
fun SwiftTypeSymbol.canBeUsedAsAttribute(kind: SwiftAttributeKind): Boolean =
  !checkAttributeValidity(ResolveState.initial(), name, kind).isInvalid()
