/*
 * A parameter type annotation counts as inout only when one of its direct children has the INOUT
 * token type.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftParameterTypeAnnotation
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl

abstract class SwiftParameterTypeAnnotationImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftParameterTypeAnnotation {
    override fun isInout(): Boolean {
        return findChildByType<PsiElement>(SwiftParserTypes.INOUT) != null
    }
}
