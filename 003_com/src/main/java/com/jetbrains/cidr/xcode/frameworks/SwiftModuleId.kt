/*
 * Fake module-map module id whose name is the framework name plus ".Swift"; for "Foo" it gives
 * "Foo.Swift".
 */
package com.jetbrains.cidr.xcode.frameworks

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapModuleId

/* StubModuleId */
internal class SwiftModuleId(private val parentFrameworkName: String) : FakePsiElement(), ModuleMapModuleId {
  override fun getParent(): PsiElement? = null

  override fun getModuleName(): String {
    return "${parentFrameworkName}.Swift"
  }
}
