/*
 * Resolves static callable members, skipping non-static symbols and those whose context or type is
 * missing. For each name, it records the type it was last seen with in a caller-owned map, so the
 * map persists across calls. Processing always continues.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import java.util.EnumSet

/**
 * The superclass gets no name filter, checks no arguments and does not check types.
 */
class SwiftStaticMemberResolverProcessor<T : SwiftMemberSymbol>(
        context: SwiftPlace,
        kinds: EnumSet<SwiftDeclarationKind>,
        callInfo: SwiftCallableReferenceInfo,
        private val duplicatedNames : MutableMap<String, ProcessedName>
) : SwiftCallableResolverProcessor<T>(null, context, kinds, callInfo, 0, false) {
    override fun processImpl(symbol: T, state: ResolveState): Boolean {
        if (!symbol.isStatic) {
            return true
        }

        //TODO Shouldn't it be non-null?
        val context = symbol.context ?: return true
        val type = context.swiftType ?: return true
        // Example: Int then String under "x" marks String as duplicate, but a third String resets
        // it to false.
        val current = duplicatedNames[symbol.name]
        // a name is a duplicate when it was already seen with a different type
        duplicatedNames[symbol.name] = ProcessedName(type = type, isDuplicate = current?.type != null && current.type != type)
        // The superclass result is ignored, so no symbol ends the walk.
        super.processImpl(symbol, state)
        return true
    }

    class ProcessedName(val type : SwiftType, val isDuplicate : Boolean)
}
