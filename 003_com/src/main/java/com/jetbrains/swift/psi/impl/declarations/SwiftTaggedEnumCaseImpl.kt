/*
 * Gives a tagged enum case node the same kind, owner and enclosing-enum lookups as the raw case.
 * It reports no generic, parameter, result, requirement or async/throws clause and no flow
 * element. Its symbol comes from the resolve service.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeclarationOwner
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftGenericParameterClause
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftRequirementClause
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftEnumCaseGenImpl
import com.jetbrains.swift.symbols.SwiftTaggedEnumCaseSymbol

abstract class SwiftTaggedEnumCaseImpl(node: ASTNode) : SwiftEnumCaseGenImpl(node), SwiftTaggedEnumCase {
    override fun getDeclarationKind(): SwiftDeclarationKind = SwiftDeclarationKind.enumCase

    override fun findDeclaration(): SwiftDeclarationOwner = parent as SwiftDeclarationOwner

    override fun getContainingClass(): SwiftTypeDeclaration? = PsiTreeUtil.getContextOfType(this, SwiftEnumDeclaration::class.java, true)

    /**
     * Each clause accessor from here through parameterClause returns null whatever the case's
     * source text contains, as does flowElement.
     */
    override fun getGenericParameterClause(): SwiftGenericParameterClause? = null

    override fun getFunctionResult(): SwiftFunctionResult? = null

    override val asyncThrowsClause: SwiftAsyncThrowsClause? get() = null

    override fun getRequirementClause(): SwiftRequirementClause? = null

    override fun getParameterClause(): SwiftParameterClause? = null

    override val flowElement: PsiElement? get() = null

    /**
     * This is a nullable cast, so a null from findSymbol passes through. A non-null symbol of any
     * other class throws ClassCastException.
     */
    override fun getSwiftSymbol(): SwiftTaggedEnumCaseSymbol? =
        resolveService.findSymbol(this) as SwiftTaggedEnumCaseSymbol?
}
