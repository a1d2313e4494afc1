/*
 * Works out how Swift types relate to protocols and supertypes, and builds parameter names and
 * declaration text for generated Swift code. Supertype collection walks a type and its extensions,
 * resolves the supertypes found there to symbols, and splits them into one superclass and a list
 * of distinct protocols. Protocol inheritance checks build on that split. They look first at the
 * directly listed protocols and then walk upward from the superclass. Parameter naming first picks
 * missing internal names with suggestParameterNames, then renders each name pair as declaration
 * text with prepareParameterText.
 */
@file:JvmName("SwiftGenerateUtils")

package com.jetbrains.swift.lang.generate

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.CommonProcessors
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftResolverProcessor
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.refactoring.makeUniqueName
import com.jetbrains.swift.refactoring.suggestNames
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.builder.isParameterExternalByDefault
import java.util.LinkedHashSet

fun SwiftTypeSymbol.calculateProtocolInheritanceKind(`protocol`: QualifiedName, context: SwiftContext): SwiftProtocolInheritanceKind {
    // Implicitly adopted protocols are left out here, so DIRECT covers only protocols named as
    // supertypes of the type or its extensions.
    val (superClass, protocols) = collectSuperClassAndAllProtocolSymbols(this, context, false)
    return when {
        protocols.any { it.hasQualifiedName(`protocol`, context.project) } -> SwiftProtocolInheritanceKind.DIRECT
        superClass?.inheritsProtocol(`protocol`, context) == true -> SwiftProtocolInheritanceKind.INDIRECT
        else -> SwiftProtocolInheritanceKind.NONE
    }
}

private fun SwiftTypeSymbol.inheritsProtocol(`protocol`: QualifiedName, context: SwiftContext): Boolean {
    // The callback returns false at the first supertype with the given name. Negating the walk
    // result turns that early stop into true.
    val walker = SwiftSuperTypesWalker(context) { symbol, _ ->
        !symbol.hasQualifiedName(`protocol`, context.project)
    }
    return !walker.walkUnsubstituted(this)
}


fun splitSuperClassAndProtocols(superSymbols: List<SwiftClassType>): Pair<SwiftClassSymbol?, List<SwiftProtocolSymbol>> {
    val processor = CommonProcessors.CollectProcessor<SwiftTypeSymbol>()
    // Every resolved supertype symbol is collected in resolution order.
    SwiftTypeUtil.resolveSymbolResults(superSymbols) {
        processor.process(it.symbol)
    }
    // Only the first class symbol counts as the superclass. Protocols are deduplicated, keeping
    // the order in which they were first seen.
    return processor.results.filterIsInstance<SwiftClassSymbol>().firstOrNull() to
            processor.results.filterIsInstance<SwiftProtocolSymbol>().distinct()
}

fun collectSuperClassAndAllProtocolSymbols(
        symbol: SwiftTypeSymbol,
        context: SwiftContext,
        includeImplicitlyAdoptedProtocols: Boolean = true
): Pair<SwiftClassSymbol?, List<SwiftProtocolSymbol>> {
    val allSuperTypes = collectAllExtensionSuperTypes(symbol, context, includeImplicitlyAdoptedProtocols)

    return splitSuperClassAndProtocols(allSuperTypes)
}

private fun collectAllExtensionSuperTypes(symbol: SwiftTypeSymbol, context: SwiftContext, isIncludeImplicitlyAdoptedProtocols: Boolean = true): List<SwiftClassType> {
    val result = mutableListOf<SwiftClassType>()
    // The callback always returns true, so the walk visits every symbol it reaches. It appends
    // each symbol's explicit supertypes and, if requested, its implicitly adopted protocols
    // converted to class types.
    val walker = SwiftSuperTypesWalker(context) { s, _ ->
        result += s.explicitSuperTypes
        if (isIncludeImplicitlyAdoptedProtocols) result += s.getImplicitlyAdoptedProtocolNames(context.project).map { SwiftTypeFactory.getInstance().createClassType(it, context) }
        true
    }

    // The walker is told to skip extensions without a supertype, and to skip protocols and
    // superclasses.
    walker.skipExtensionsWithoutSuperType().skipProtocols().skipSuperClasses()

    walker.walkUnsubstituted(symbol)

    return result
}


fun SwiftTypeSymbol.collectProperties(context: SwiftPlace, predicate: (SwiftVariableSymbol) -> Boolean): List<SwiftVariableSymbol> {
    val allCollectedSymbols = mutableListOf<SwiftVariableSymbol>()
    // The processor is limited to property declarations.
    val processor = object : SwiftResolverProcessor<SwiftVariableSymbol>(null, context, SwiftDeclarationKind.property.asEnumSet()) {
        override fun doProcess(symbol: SwiftVariableSymbol, state: ResolveState): Boolean {
            // Synthetic and static properties are dropped before the predicate is applied.
            // Returning true keeps member processing going over every member.
            if (!symbol.isSynthetic && !symbol.isStatic && predicate(symbol)) {
                allCollectedSymbols += symbol
            }
            return true
        }
    }
    processMembers(processor, ResolveState.initial())
    return allCollectedSymbols
}

fun suggestParameterNames(containingTypeKind: SwiftDeclarationKind?,
                          items: List<SwiftSequencedType.Item>,
                          project: Project): List<SwiftParameterName> =
    suggestParameterNames(containingTypeKind,
        items.map { it.externalName },
        items.map { (it as? SwiftFunctionDomainType.ParameterItem)?.internalName }
    ) { index ->
        suggestNames(items[index].swiftType, null, project)
    }

@JvmOverloads
fun suggestParameterNames(containingTypeKind: SwiftDeclarationKind?,
                          externalNames: List<String?>,
                          internalNames: List<String?> = externalNames.map { null },
                          suggester: (Int) -> List<String>): List<SwiftParameterName> {
    assert(internalNames.size == externalNames.size)
    val isPrototype = containingTypeKind == SwiftDeclarationKind.protocolDeclaration
    // Seeded in order with every name already present, the internal name or else the external one,
    // so generated names cannot clash with them.
    val suggestedNames = LinkedHashSet<String>()
    externalNames.forEachIndexed { index, externalName ->
        (internalNames[index] ?: externalName)?.let { suggestedNames.add(it) }
    }

    return externalNames.mapIndexed { index, externalName ->
        val internalName = internalNames[index]
        SwiftParameterName(
            externalName = externalName,
            internalName = when {
                // A differing internal name is kept. If only the external name is set, the
                // internal name becomes null.
                internalName != externalName -> internalName
                externalName == null && !isPrototype -> {
                    // generate new unique internal name
                    val nextName = suggester(index)
                    // This needs the suggester to return at least one name. Adding each result to
                    // the set keeps later parameters distinct. For two unnamed parameters that are
                    // both suggested "value", the first gets "value" and the second a different
                    // name.
                    makeUniqueName(nextName.first(), suggestedNames).also { suggestedNames += it }
                }
                else -> null
            }
        )
    }
}

fun prepareParameterText(name: SwiftParameterName, callableSymbolKind: SwiftDeclarationKind): String =
        prepareParameterText(name.externalName, name.internalName, isParameterExternalByDefault(callableSymbolKind))

fun prepareParameterText(externalName: String?, internalName: String?, isExternalByDefault: Boolean,
                         deduplicate: Boolean = true): String {
    // A missing external name becomes "_" when there is no internal name or the parameter is
    // external by default, so the label is explicitly suppressed.
    var external = when {
        externalName != null ->
            SwiftNameUtil.escapeName(externalName, EscapeKind.parameterDeclaration)
        internalName == null || isExternalByDefault->
            "_"
        else ->
            null
    }
    val internal = when {
        // Identical names on a parameter that is external by default collapse to one. For example,
        // ("x", "x", true) gives "x", while ("x", "y", true) gives "x y".
        deduplicate && internalName == externalName && isExternalByDefault ->
            null
        internalName != null ->
            SwiftNameUtil.escapeName(internalName, EscapeKind.parameterDeclaration)
        // If only the external name is given and it is not external by default, it is repeated as
        // the internal name, so ("x", null, false) gives "x x".
        externalName != null && !isExternalByDefault ->
            external
        else -> null
    }

    return when {
        external == null ->
            internal ?: "unknown"
        internal == null ->
            external
        else ->
            "$external $internal"
    }
}

/**
 * Smart pointers let the element be found again after the PSI is modified.
 */
fun <T : PsiElement> T.toPointer(): SmartPsiElementPointer<T> = SmartPointerManager.createPointer(this)

val SwiftTypeSymbol.isActor: Boolean get() = declarationKind == SwiftDeclarationKind.actorDeclaration
