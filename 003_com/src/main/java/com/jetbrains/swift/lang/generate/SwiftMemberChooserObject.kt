/*
 * Wraps one Swift member symbol, together with the type it is listed under and a type substitutor,
 * as an entry in a member chooser. Mutable flags and access levels describe how the member should
 * be generated. The preferredAlternative setter redirects an entry to the end of another entry's
 * alternative chain and merges this entry's access levels and keyword and setter needs into that
 * end. Display text is computed lazily, equality uses symbol and group, and parent nodes are
 * rebuilt on each call from the containing type or the group.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.codeInsight.generation.ClassMember
import com.intellij.codeInsight.generation.MemberChooserObjectBase
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevels
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

class SwiftMemberChooserObject(val group: SwiftTypeSymbol, val symbol: SwiftMemberSymbol, val substitutor: SwiftSubstitutor, val project: Project) : MemberChooserObjectBase(null, symbol.getIcon(project)), ClassMember {
    /**
     * Computed once, without locking, on the first getText call; for example, a variable named
     * count of type Int shows as "count: Int".
     */
    private val textValue by lazy(LazyThreadSafetyMode.NONE) {
        when (symbol) {
            is SwiftExtensionSymbol -> symbol.getName()
            is SwiftVariableSymbol -> "${symbol.getName()}: ${symbol.getSwiftType().getPresentableText()}"
            else -> symbol.getPresentableName()
        }
    }

    var isImplement = false
    var isOverride = false
    var isOptional = false
    var isSatisfiedBySyntheticDefaultInitializer = false
    var isNeedsRequiredKeyword = false
    var isNeedsOverrideKeyword = false
    var isNeedsSetter = false
    /**
     * Starts from the symbol's own levels; another entry's preferredAlternative setter can raise
     * it.
     */
    var accessLevels: SwiftAccessLevels = getAccessLevels(symbol)

    var preferredAlternative: SwiftMemberChooserObject? = null
        set(value) {
            // Follows preferredAlternative links to the end of the chain, so setting A to B when B
            // already points to C stores C, not B.
            val alternative = generateSequence(value) { it.preferredAlternative }.lastOrNull()
            // A null value clears the link.
            if (alternative == null) {
                field = null
                return
            } else if (alternative == this) {
                // A self link would form a cycle, so it is logged and the old value is kept.
                OCLog.LOG.error("Assigning self as preferred alternative")
                return
            }

            // If both sides need a setter, the alternative's full levels are promoted by this
            // entry's levels; otherwise only getter levels are promoted, starting from the levels
            // of whichever side needs a setter.
            alternative.accessLevels = if (isNeedsSetter && alternative.isNeedsSetter) {
                alternative.accessLevels.promote(accessLevels)
            } else {
                if (isNeedsSetter) {
                    accessLevels.promoteGetter(alternative.accessLevels)
                } else {
                    alternative.accessLevels.promoteGetter(accessLevels)
                }
            }

            // Flags are ORed so that the alternative covers everything this entry needed.
            alternative.isNeedsSetter = alternative.isNeedsSetter || isNeedsSetter
            alternative.isNeedsRequiredKeyword = alternative.isNeedsRequiredKeyword || isNeedsRequiredKeyword
            alternative.isNeedsOverrideKeyword = alternative.isNeedsOverrideKeyword || isNeedsOverrideKeyword
            field = alternative
        }

    override fun getText(): String = textValue

    override fun equals(other: Any?): Boolean {
        return this === other ||
                other is SwiftMemberChooserObject &&
                symbol == other.symbol &&
                group == other.group
    }

    /**
     * Consistent with equals because equal entries share a symbol; entries with the same symbol in
     * different groups share a hash but stay unequal.
     */
    override fun hashCode(): Int = symbol.hashCode()

    /**
     * Callables and variables nest under their containing type, other symbols nest under the
     * group, and the group itself is a root.
     */
    override fun getParentNodeDelegate(): SwiftMemberChooserObject? =
            when (symbol) {
                is SwiftCallableSymbol, is SwiftVariableSymbol -> {
                    symbol.containingTypeSymbol?.let {
                        SwiftMemberChooserObject(group, it, SwiftSubstitutor.EMPTY, project)
                    }
                }
                else -> if (symbol == group) {
                    null
                } else {
                    SwiftMemberChooserObject(group, group, SwiftSubstitutor.EMPTY, project)
                }
            }

    override fun toString(): String = symbol.toString()
}
