/*
 * Rebuilds a Swift type tree into a copy whose class and self types carry cached resolve results.
 * Each visit method first visits its components with accept(this), then puts the result back
 * together through SwiftTypeFactory. Kinds without an override fall to visitType and are returned
 * as the same object. Class and self types are resolved while the copy is built, and every
 * SwiftCachedClassType and SwiftCachedSelfClassType made here gets init(context) with the
 * constructor's context before it is returned.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftExistentialType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftInoutIsolatedType
import com.jetbrains.swift.psi.types.SwiftOpaqueType
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftCachedResolveBuildingTypeVisitor(private val context: SwiftContext): SwiftTypeVisitor<SwiftType>() {

    /**
     * The default for any type kind not overridden below: the input object is shared into the new
     * tree, not copied.
     */
    override fun visitType(type: SwiftType): SwiftType = type

    /**
     * Fetched once for each visitor and used for every node built except the cached class and self
     * types.
     */
    private val factory: SwiftTypeFactory = SwiftTypeFactory.getInstance()

    override fun visitFunctionType(type: SwiftFunctionType): SwiftType {
        val newImage = type.image.accept(this)
        // Each parameter is rebuilt as a SwiftCachedResolveParameterItem. That keeps the external
        // name, the visited type and the variadic and optional flags, but drops the internal name
        // and the initializer.
        val newDomain = factory.createDomainTypeOfItems(
            type.domain.items.map { it.let { item ->
                SwiftCachedResolveParameterItem(
                    item.externalName, item.swiftType.accept(this), item.isVariadic, item.isOptional
                )
            } })

        // The async/throws kind and the attributes are copied unchanged from the source type.
        return factory.createFunctionType(newDomain, newImage, type.asyncThrowsKind, type.attributes)
    }

    override fun visitProtocolCompositionType(type: SwiftProtocolCompositionType): SwiftType {
        // Each protocol is visited and cast to SwiftClassType, so a visit that returns any other
        // type throws ClassCastException.
        return factory.createProtocolCompositionType(type.protocols.map { it.accept(this) as SwiftClassType })
    }

    override fun visitTupleType(type: SwiftTupleType): SwiftType {
        return factory.createTupleTypeOfItems(type.items.map {
            // Labels are kept and element types are visited; initializers are lost because
            // SwiftCachedResolveItem reports none.
            it.let { item -> SwiftCachedResolveItem(item.externalName, item.swiftType.accept(this)) }
        })
    }

    override fun visitImplementationMetaType(type: SwiftImplementationMetaType): SwiftType {
        return factory.createImplementationMetaType(type.component.accept(this))
    }

    override fun visitProtocolMetaType(type: SwiftProtocolMetaType): SwiftType {
        return factory.createProtocolMetaType(type.component.accept(this))
    }

    override fun visitInoutIsolatedType(type: SwiftInoutIsolatedType): SwiftType {
        TODO("Implement properly if SwiftCachedResolveBuildingTypeVisitor is used again.")
    }

    override fun visitOpaqueType(type: SwiftOpaqueType): SwiftType {
        // The factory takes only a class type or a protocol composition as the component, so any
        // other visited result fails through error() with IllegalStateException.
        return when(val component = type.component.accept(this)) {
            is SwiftClassType -> factory.createOpaqueType(component)
            is SwiftProtocolCompositionType -> factory.createOpaqueType(component)
            else -> error("Unknown component: $component")
        }
    }

    override fun visitExistentialType(type: SwiftExistentialType): SwiftType {
        return when(val component = type.component.accept(this)) {
            is SwiftClassType -> factory.createExistentialType(component)
            is SwiftProtocolCompositionType -> factory.createExistentialType(component)
            else -> error("Unknown component: $component")
        }
    }

    override fun visitClassType(type: SwiftClassType): SwiftType {
        // A successful resolve builds the class type from the resolved symbol and its substitutor,
        // and that supplies the reference name and generic arguments.
        val symbolResult = type.advancedResolve().asSymbolResult()
        symbolResult?.let {
            val classType = SwiftImmediateClassType(it.symbol as SwiftTypeSymbol, it.substitutor, null,
                type.attributes)
            val cachedResult = SwiftCachedResolveResult.fromSymbolResult(it, context)
            return SwiftCachedClassType(classType.referenceName, cachedResult, classType.genericArguments.map {arg ->
                arg.accept(this)
            }).apply {
                // Qualified so that the visitor's context is passed, not a member reached through
                // the apply receiver.
                init(this@SwiftCachedResolveBuildingTypeVisitor.context)
            }
        }

        // Unresolved fallback: the source's reference name and generic arguments are kept, with a
        // null cached result.
        return SwiftCachedClassType(type.referenceName, null, type.genericArguments.map {arg ->
            arg.accept(this)
        }).apply { init(this@SwiftCachedResolveBuildingTypeVisitor.context) }
    }

    override fun visitSelfType(type: SwiftSelfType): SwiftType {
        // The explicit self symbol and the resolved symbol are each cached when present. A
        // resolved symbol that is not a SwiftTypeSymbol makes the cast throw.
        return SwiftCachedSelfClassType(
            type.self?.let { SwiftCachedSymbol.asCachedSymbol(it) },
            type.isParameter,
            type.advancedResolve()
                .asSymbolResult()?.symbol
                ?.let { it as SwiftTypeSymbol }
                ?.let { SwiftCachedSymbol.asCachedSymbol(it) })
            .apply { init(this@SwiftCachedResolveBuildingTypeVisitor.context) }
    }
}
