/*
 * Creates the containing-file renamer when a top-level Swift type is renamed and its file is named
 * after it; the option has no name and is always on.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.naming.AutomaticRenamer
import com.intellij.refactoring.rename.naming.AutomaticRenamerFactory
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftContainingFileRenamerFactory : AutomaticRenamerFactory {
  override fun isApplicable(element: PsiElement): Boolean {
    val type = element as? SwiftTypeDeclaration ?: return false
    // Only the name before the extension must match, so type Foo in Foo.swift qualifies, while a
    // nested Foo or a Foo in Foos.swift does not.
    return SwiftPsiUtil.isTopLevel(type) && FileUtilRt.getNameWithoutExtension(type.containingFile.name) == type.name
  }

  override fun getOptionName(): String? = null

  override fun isEnabled(): Boolean = true
  override fun setEnabled(enabled: Boolean) { /* ignore */ }

  override fun createRenamer(element: PsiElement, newName: String, usages: MutableCollection<UsageInfo>): AutomaticRenamer {
    return SwiftContainingFileAutomaticRenamer(element as SwiftTypeDeclaration, newName)
  }
}
