package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.asInoutType
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Returns true if any protocol among the super types and extensions satisfies [function].
 */
internal fun SwiftTypeSymbol.anyProtocol(
    context: SwiftContext,
    function: (SwiftProtocolSymbol) -> Boolean
) =
    !SwiftSuperTypesWalker.withRawTypes(context) { symbol, _ ->
        // either the symbol is not a protocol
        // || or it IS a protocol, but the lambda returns false
        symbol !is SwiftProtocolSymbol || !function(symbol)
    }
        .skipExtensionsWithoutSuperType()
        .walkExtensionsAndSuperTypes(this, ResolveState.initial())
        // stop when it becomes false

internal fun SwiftMemberSymbol.isHashInto(project: Project) =
    // func hash(into hasher: inout Hasher)
    declarationKind == SwiftDeclarationKind.method &&
            name == "hash" &&
            this is SwiftFunctionSymbol &&
            !isStatic &&
            swiftDeclaredType.domain.let { domain ->
                if (domain.itemCount() != 1) return@let false

                // Zero or several parameters were already rejected; the single item must be a
                // ParameterItem, or the cast throws.
                val item = domain[0] as SwiftFunctionDomainType.ParameterItem
                // The label must be "into" and the type inout of a type resolving to Hasher; an
                // unresolved type gives null, and null == true is false.
                item.externalName == "into" &&
                        item.swiftType.asInoutType()?.component?.let { hasherType ->
                            hasherType.resolveClassTypeSymbol()?.hasQualifiedName(SwiftCommonClassNames.hasher, project)
                        } == true
            }

/**
 * Matches any instance property named hashValue; static ones are excluded and the property's type
 * is not checked.
 */
internal fun SwiftMemberSymbol.isHashValue() =
    declarationKind == SwiftDeclarationKind.property &&
            name == "hashValue" &&
            !isStatic
