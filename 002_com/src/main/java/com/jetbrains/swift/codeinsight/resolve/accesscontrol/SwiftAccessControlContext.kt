/*
 * Chooses an access-check policy for a reference: create inspects where the reference sits and
 * returns a context whose canAccess filters symbols.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.symbols.SwiftSymbol
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

open class SwiftAccessControlContext protected constructor() {

    /**
     * This base policy is also the shared global context, and it admits every symbol; subclasses
     * narrow it.
     */
    open fun canAccess(symbol: SwiftSymbol): Boolean = true

    companion object {
        @JvmField
        val GLOBAL_CONTEXT = SwiftAccessControlContext()

        @JvmStatic
        fun create(reference: PsiElement?): SwiftAccessControlContext {
            if (reference == null) return GLOBAL_CONTEXT
            val parent = reference.parent
            // A reference placed directly inside an inheritance clause is checked for
            // inheritability, not ordinary visibility.
            if (parent is SwiftTypeInheritanceClause) {
                return SwiftAccessControlContextInheritance(reference.containingFile!!)
            }

            val resolveService = SwiftResolveService.getInstance(reference.project)
            val memberSymbol = resolveService.getContainingMemberSymbol(reference)
            // If there is no containing member, or it has no containing type, the containing file
            // decides access instead.
            val typeSymbol = memberSymbol?.containingTypeSymbol
            return if (typeSymbol != null) {
                SwiftAccessControlContextType(typeSymbol)
            }
            else {
                SwiftAccessControlContextFile(reference.containingFile!!)
            }
        }
    }
}
