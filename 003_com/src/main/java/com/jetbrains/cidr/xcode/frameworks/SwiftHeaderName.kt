/*
 * Fake module-map header name whose text is the framework name plus "-Swift.h"; for "Foo" it gives
 * "Foo-Swift.h".
 */
package com.jetbrains.cidr.xcode.frameworks

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapHeaderName

/* StubHeaderName */
internal class SwiftHeaderName(private val parentFrameworkName: String) : FakePsiElement(), ModuleMapHeaderName {
  override fun getParent(): PsiElement? = null

  override fun getText(): String {
    return "${parentFrameworkName}-Swift.h"
  }
}
