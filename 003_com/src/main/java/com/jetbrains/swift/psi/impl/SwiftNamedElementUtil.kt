package com.jetbrains.swift.psi.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory

@JvmOverloads
fun setName(namedElement: SwiftNamedElement, name: String, escapeKind: EscapeKind = namedElement.escapeKind): PsiElement {
    // Without a name identifier the element is returned unchanged.
    namedElement.nameIdentifier?.let { identifier ->
        val nameIdentifier = SwiftNameUtil.escapeName(name, escapeKind)
        // Replaces the identifier's deepest first leaf, not the identifier node, using the name
        // escaped per escapeKind.
        @Suppress("Deprecation")
        PsiTreeUtil.getDeepestFirst(identifier).replace(
                SwiftPsiElementFactory.getInstance(namedElement)
                        .createNameIdentifier(nameIdentifier, namedElement)
        )
    }
    // Returns the element itself, not the replaced leaf.
    return namedElement
}

/**
 * The helpers of this file under the name their callers use: Java and Kotlin alike call `SwiftNamedElementUtil.name(...)`. Each member
 * hands on to the top-level function or property of the same name.
 */
object SwiftNamedElementUtil {
  @JvmStatic
  @JvmOverloads
  fun setName(namedElement: SwiftNamedElement, name: String, escapeKind: EscapeKind = namedElement.escapeKind): PsiElement = com.jetbrains.swift.psi.impl.setName(namedElement, name, escapeKind)
}
