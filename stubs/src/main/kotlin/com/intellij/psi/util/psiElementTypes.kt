// Stand-in for the IDE platform: the element type of a PSI element's node, as a function.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

fun PsiElement.getElementType(): IElementType? = node?.elementType
