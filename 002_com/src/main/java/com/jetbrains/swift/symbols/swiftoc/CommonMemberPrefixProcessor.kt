/*
 * Folds the names of enum-constant declarators into one shared word prefix: the first counted
 * constant seeds it, and each later one narrows it through getCommonWordPrefix. The prefix and
 * flag live in refs owned by the caller, who reads them after processing. Iteration stops as soon
 * as the prefix becomes empty.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.swift.symbols.swiftoc.naming.getCommonWordPrefix
import kotlin.jvm.internal.Ref.ObjectRef

internal class CommonMemberPrefixProcessor<T>(
    private val commonPrefix: ObjectRef<String?>,
    private val followedByNonIdentifier: Ref<Boolean>
) : Processor<OCSymbol<PsiElement>> {
    override fun process(member: OCSymbol<PsiElement>): Boolean {
        if (member is OCDeclaratorSymbol && member.kind == OCSymbolKind.ENUM_CONST) {
            // Constants with an explicit swift_name are left out of the prefix, but iteration
            // continues.
            if (member.hasAttribute("swift_name")) return true

            commonPrefix.element = if (commonPrefix.element == null) member.name else commonPrefix.element!!.getCommonWordPrefix(
            
                member.name,
                followedByNonIdentifier
            )
            if (commonPrefix.element!!.isEmpty()) {
                return false
            }
        }
        return true
    }
}
