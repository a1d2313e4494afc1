/*
 * Builds the parameter list for a generated Swift initializer. The parameters of the optional
 * wrapped initializer come first, with types resolved through the context's substitutor, followed
 * by one parameter per selected property. Names are made unique across both groups before
 * suggestParameterNames picks the final names. parameterInfo is computed lazily on first access
 * and is then reused by hasSameSignature and by the generator.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.EnumSet
import com.jetbrains.swift.lang.generate.suggestParameterNames
import com.jetbrains.swift.refactoring.makeUniqueName
import com.jetbrains.swift.refactoring.suggestNames

class SwiftGenerateInitElement(context: SwiftGenerateInitContext, val init: SwiftInitializerSymbol?, val properties: List<SwiftVariableSymbol>) {
    val context: SwiftContext = context.context
    /**
     * Without a wrapped initializer, the EMPTY substitutor is used, so property types pass through
     * it.
     */
    val substitutor: SwiftSubstitutor = if (init != null) context.getSubstitutor(init) else SwiftSubstitutor.EMPTY
    val initializerName: String = init?.initializerName ?: "init"
    /**
     * Any throw kind other than NONE counts as throwing.
     */
    val isThrows: Boolean = init?.let { it.throwKind != SwiftThrowKind.NONE } ?: false

    internal val parameterInfo by lazy { createParameterInfo() }

    val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers> = context.allDeclarationModifiersIn(this)

    private fun createParameterInfo(): List<SwiftGenerateInitParamInfo> {
        // A null init, or a substituted type that is not a function type, gives an empty list, so
        // only properties become parameters.
        val initParameters = (init?.swiftType?.let { substitutor.substitute(it) } as? SwiftFunctionType)?.domain?.items ?: emptyList()
        val externalNames = initParameters.mapTo(mutableSetOf()) { it.externalName }
        val internalNames = initParameters.mapTo(mutableSetOf()) { it.internalName }
        properties.forEach { property ->
            val name = makeUniqueName(property.name, externalNames.filterNotNull())
            externalNames.add(name)
            internalNames.add(makeUniqueName(name, internalNames.filterNotNull()))
        }
        // The names are passed in insertion order: the wrapped initializer's parameters first,
        // then the properties.
        val parameterNames = suggestParameterNames(SwiftDeclarationKind.classDeclaration, externalNames.toList(), internalNames.toList()) { index ->
            suggestNames(initParameters[index].swiftType, null, context.project)
        }
        // the current list size is the index of the next parameter name
        return mutableListOf<SwiftGenerateInitParamInfo>().apply {
            // Wrapped-initializer parameters take the first names and carry no property name.
            initParameters.forEach { param ->
                add(SwiftGenerateInitParamInfo(parameterNames[size], null, param.swiftType))
            }
            // Property parameters continue from where the wrapped parameters stopped.
            properties.forEach { property ->
                add(SwiftGenerateInitParamInfo(parameterNames[size], property.name, substitutor.substitute(property.swiftType)))
            }
        }
    }

    fun hasSameSignature(init: SwiftInitializerSymbol, substitutor: SwiftSubstitutor): Boolean {
        val initType = substitutor.substitute(init.swiftType!!) as SwiftFunctionType
        val initItems = initType.domain.items
        // Returns true only when both lists have the same length and each pair is equivalent in
        // position order.
        return initItems.size == parameterInfo.size && initItems.zip(parameterInfo).all { it.second.isEquivalent(it.first, context) }
    }
}
