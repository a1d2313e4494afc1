/*
 * Deleting a type annotation within a type-annotated pattern replaces that pattern with its inner
 * pattern; anywhere else the default deletion runs.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeAnnotation

abstract class SwiftTypeAnnotationImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftTypeAnnotation {

    override fun delete() {
        val parent = parent as? SwiftTypeAnnotatedPattern ?: return super<SwiftPsiElementImpl>.delete()
        parent.replace(parent.pattern)
    }
}
