/*
 * Holds a single interned type name and picks the access-control context to resolve it in. It also
 * rewrites a qualified reference under a generic substitution. substitute resolves the qualifier
 * to a generic symbol and finds that symbol's substituted type. It then either projects an
 * associated type through its protocol or wraps the name in a SwiftSubstitutedReference class
 * type.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContextFile
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContextInheritance
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContextType
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftContextOwner
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol

abstract class SwiftGlobalTypeReference : SwiftTypeReferenceImpl, SwiftContextOwner {
    /**
     * Only the protected constructor assigns this. Because it is lateinit, reading it through
     * getText or substitute before it is assigned throws.
     */
    private lateinit var interned: String

    internal constructor() {
    }

    /**
     * Interning lets equal names share one string instance. A name containing a dot is logged as
     * an error, but it is still stored as given.
     */
    protected constructor(text: String) {
        interned = OCNamesInterner.intern(text)
        if (text.contains(".")) {
            OCLog.LOG.error(text)
        }
    }

    /**
     * With no context the global context is used. In an inheritance clause, the member's
     * containing type (possibly null) and file are used. Elsewhere the nearest type found from the
     * member context is used, falling back to file-level access.
     */
    override fun getAccessControlContext(): SwiftAccessControlContext {
        val context = context ?: return SwiftAccessControlContext.GLOBAL_CONTEXT
        return when (placeInfo) {
            Place.inTypeInheritanceClause -> SwiftAccessControlContextInheritance(memberContext?.containingTypeSymbol, context.containingFile)
            else -> {
                SwiftResolveUtil.findContainingTypeByContext(memberContext)?.let { SwiftAccessControlContextType(it, context.project) }
                        ?: SwiftAccessControlContextFile(context.containingFile)
            }
        }
    }

    /**
     * Returns null when there is no qualifier, when the qualifier does not resolve to a generic
     * symbol, or when no substituted qualifier type is found by any of the three lookups below.
     */
    fun substitute(substitutor: SwiftSubstitutor): SwiftType? {
        val qualifierReference = qualifier ?: return null
        val qualifierTypeSymbol = qualifierReference.resolve() as? SwiftGenericSymbol ?: return null
        // A direct substitution wins, then one of the qualifier a substituted reference holds (an inference variable);
        // otherwise the qualifier's own chain is substituted recursively, e.g. `T.A` inside `T.A.B`.
        val substitutedQualifierType = substitutor.getSubstitution(qualifierTypeSymbol)
                ?: ((this as? SwiftSubstitutedReference)?.let { SwiftTypeUtil.resolveClassTypeSymbol(it.qualifierSubstitution) } as? SwiftGenericSymbol)?.let(substitutor::getSubstitution)
                ?: (qualifierReference as? SwiftGlobalTypeReference)?.substitute(substitutor)
                ?: return null
        // When this name is an associated type of a protocol, e.g. `A` in `T.A`, it is looked up
        // on the substituted qualifier type by name.
        val resolve = resolve()
        if (resolve is SwiftAssociatedTypeSymbol) {
            val protcolSymbol = resolve.containingTypeSymbol
            if (protcolSymbol is SwiftProtocolSymbol) {
                val associatedTypeSubstitution = SwiftTypeUtil.substituteAssociatedType(substitutedQualifierType, protcolSymbol, interned, SwiftPlace.of(project))
                // UNKNOWN means the projection failed. The code then falls through and keeps the
                // name on a substituted reference instead of losing it.
                if (associatedTypeSubstitution != SwiftType.UNKNOWN)
                    return associatedTypeSubstitution
            }
        }
        // The new reference keeps the original qualifier and explicit generic arguments next to
        // the substituted qualifier type, so it can be resolved later.
        return SwiftTypeFactory.getInstance().createClassType(
                SwiftSubstitutedReference(interned, qualifierReference, substitutedQualifierType, explicitGenericArguments)
        )
    }

    override fun getText(): String {
        return interned
    }

    /**
     * True as soon as at least one explicit generic argument is present.
     */
    override val hasExplicitGenerics: Boolean get() {
        return explicitGenericArguments.isNotEmpty()
    }
}
