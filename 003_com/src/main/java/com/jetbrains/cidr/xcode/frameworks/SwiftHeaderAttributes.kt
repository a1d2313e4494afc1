/*
 * Supplies one shared parentless fake PSI element for module-map header attributes that always
 * reports an empty attribute list, used by SwiftHeaderDeclaration.
 */
package com.jetbrains.cidr.xcode.frameworks

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapHeaderAttribute
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapHeaderAttributes

/* StubAttributes */
internal object SwiftHeaderAttributes : FakePsiElement(), ModuleMapHeaderAttributes {
  override fun getParent(): PsiElement? = null

  override fun getHeaderAttributeList(): List<ModuleMapHeaderAttribute> = emptyList()
}
