/*
 * Walks a type's members and initializers for implicitly qualified lookups. Members are processed
 * in a static resolve state with Self bound to the type itself, then initializers are processed
 * separately. Invalid or unsuitable type results are still processed, but marked invalid.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.withoutKinds
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.processClassSymbolMembers
import com.jetbrains.swift.codeinsight.resolve.withInvalidMark
import com.jetbrains.swift.codeinsight.resolve.withStatic

object SwiftImplicitlyQualifiedResolveUtils {
    @JvmStatic
    fun processImplicitlyQualifiableMembers(classSymbolResult: SwiftSymbolResult<out SwiftTypeSymbol>, processor: SwiftSymbolProcessor, context: SwiftContext): Boolean {
        val targetClass = classSymbolResult.symbol
        // Binding Self to the target class lets members that mention Self resolve against this
        // type.
        val substitutor = classSymbolResult.substitutor.withSelves(targetClass)
        var state = substitutor.asResolveState().withStatic()
        val declarationKind = targetClass.declarationKind
        // An invalid result, or a type whose kind is in neither IMPLEMENTATION_TYPES nor GENERICS,
        // still yields members, but each carries the invalid mark.
        if (!classSymbolResult.isValidResult || !SwiftDeclarationKind.IMPLEMENTATION_TYPES.contains(declarationKind) && !SwiftDeclarationKind.GENERICS.contains(declarationKind)) {
            state = state.withInvalidMark()
        }
        // Initializers are removed from the member walk so they are only reported once, through
        // SwiftInitializers. If the member walk returns false, initializers are skipped.
        return processClassSymbolMembers(targetClass,
                state,
                processor.withoutKinds(SwiftDeclarationKind.initializer.asEnumSet()))
                && SwiftInitializers.getInstance(context.project).processTypeInitializers(targetClass, state, processor, true)
    }
}
