/*
 * Presents a framework's generated Swift header as a module-map header declaration. It is a
 * parentless fake PSI element whose name is a SwiftHeaderName for the framework. Every flag is
 * false (not umbrella, exclude, private or textual), and it carries the shared empty
 * SwiftHeaderAttributes.
 */
package com.jetbrains.cidr.xcode.frameworks

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapHeaderAttributes
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapHeaderDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapHeaderName

/* StubHeaderDeclaration */
internal class SwiftHeaderDeclaration(private val parentFrameworkName: String) : FakePsiElement(), ModuleMapHeaderDeclaration {
  override fun getParent(): PsiElement? = null

  override fun getHeaderName(): ModuleMapHeaderName = SwiftHeaderName(parentFrameworkName)

  override fun isUmbrella(): Boolean = false

  override fun isExclude(): Boolean = false

  override fun isPrivate(): Boolean = false

  override fun isTextual(): Boolean = false

  override fun getHeaderAttributes(): ModuleMapHeaderAttributes = SwiftHeaderAttributes
}
