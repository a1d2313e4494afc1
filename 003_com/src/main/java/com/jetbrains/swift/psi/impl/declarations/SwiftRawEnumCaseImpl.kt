/*
 * Supplies a raw-value enum case node with its declaration kind, owning declaration, enclosing
 * enum and symbols. Its Swift type comes from the symbol that the resolve service finds, and falls
 * back to SwiftType.UNKNOWN.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeclarationOwner
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftRawEnumCase
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftEnumCaseGenImpl
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftRawEnumCaseSymbol

abstract class SwiftRawEnumCaseImpl(node: ASTNode) : SwiftEnumCaseGenImpl(node), SwiftRawEnumCase {
    override fun getDeclarationKind(): SwiftDeclarationKind = SwiftDeclarationKind.enumCase

    /**
     * The parent is cast without a check, so a parent that is not a SwiftDeclarationOwner throws
     * ClassCastException.
     */
    override fun findDeclaration(): SwiftDeclarationOwner = parent as SwiftDeclarationOwner

    /**
     * With strict set to true, the search skips this element and walks up the context chain,
     * returning null when no enum declaration encloses it.
     */
    override fun getContainingClass(): SwiftTypeDeclaration? = PsiTreeUtil.getContextOfType(this, SwiftEnumDeclaration::class.java, true)

    override fun getSwiftType(): SwiftType = swiftSymbol?.swiftType ?: SwiftType.UNKNOWN

    override fun getSwiftSymbol(): SwiftRawEnumCaseSymbol? =
        resolveService.findSymbol(this) as SwiftRawEnumCaseSymbol?

    override fun getSymbol(): OCDeclaratorSymbol? =
        SwiftPsiUtil.findOCSymbol(this, OCDeclaratorSymbol::class.java)

}
