/*
 * Lets extensions contribute USR entries for a PSI element. collectUsrList asks every registered
 * provider and concatenates their lists in extension order.
 */
package com.jetbrains.cidr.documentation.search.usrs

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

abstract class XcodeDocumentationUsrProvider {

  protected abstract fun collectUsrInfos(psiElement: PsiElement): List<XcodeDocumentationUsrInfo>

  companion object {
    private val EP = ExtensionPointName.create<XcodeDocumentationUsrProvider>("cidr.cocoa.documentation.search.usr.provider")

    @JvmStatic
    fun collectUsrList(psiElement: PsiElement): List<XcodeDocumentationUsrInfo> = EP.extensionList.flatMap { it.collectUsrInfos(psiElement) }
  }
}
