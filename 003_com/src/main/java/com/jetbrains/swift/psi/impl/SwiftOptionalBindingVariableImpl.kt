/*
 * Gives an optional binding variable its pattern initializer: the first direct child of that
 * class, or null when there is none.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftPatternInitializer

abstract class SwiftOptionalBindingVariableImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftOptionalBindingVariable {

    override fun getPatternInitializer(): SwiftPatternInitializer? {
        return findChildByClass(SwiftPatternInitializer::class.java)
    }

}
