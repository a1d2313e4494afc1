/*
 * Structure-view node for one enum case, labelled with its name, or "<unnamed>" when the value or
 * name is null.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftEnumCase

class SwiftStructureViewEnumCaseElement(enumCase: SwiftEnumCase, parentMarkElement: PsiElement?) :
  SwiftStructureViewMemberElement<SwiftEnumCase>(enumCase, parentMarkElement) {
  override fun getPresentableText(): String = value?.name ?: "<unnamed>"
}
