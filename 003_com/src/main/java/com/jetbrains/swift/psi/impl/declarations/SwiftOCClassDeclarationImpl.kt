/*
 * Lets a Swift type declaration act as an Objective-C class declaration. Its symbol is looked up
 * through SwiftPsiUtil.findOCSymbol by the OCClassSymbol type, and the result may be null.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.jetbrains.cidr.lang.psi.OCClassDeclarationBase
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftTypeDeclarationGenImpl

abstract class SwiftOCClassDeclarationImpl(node: ASTNode) : SwiftTypeDeclarationGenImpl(node), OCClassDeclarationBase {
    override fun getSymbol(): OCClassSymbol? = SwiftPsiUtil.findOCSymbol(this, OCClassSymbol::class.java)
}
