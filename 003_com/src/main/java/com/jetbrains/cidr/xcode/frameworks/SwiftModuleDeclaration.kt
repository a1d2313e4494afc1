/*
 * Builds an in-memory module-map module declaration for a framework's Swift part without parsing
 * any file. Its only content is one header declaration, a SwiftHeaderDeclaration whose name is
 * "<framework>-Swift.h". Its module id is a SwiftModuleId giving "<framework>.Swift". Every other
 * declaration list is empty, the attributes are null, it is neither explicit nor a framework
 * module, and it has no parent element.
 */
package com.jetbrains.cidr.xcode.frameworks

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapAttributes
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapConfigMacrosDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapConflictDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapExportAsDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapExportDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapHeaderDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapInferredSubmoduleDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapLinkDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapModuleDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapModuleId
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapRequiresDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapUmbrellaDirDeclaration
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapUseDeclaration

/* StubSwiftModuleDeclaration */
class SwiftModuleDeclaration(private val parentFrameworkName: String) : FakePsiElement(), ModuleMapModuleDeclaration {
  /**
   * Null rather than an empty attributes object, so callers reading attributes must handle its
   * absence.
   */
  override fun getAttributes(): ModuleMapAttributes? = null

  override fun getConfigMacrosDeclarationList(): List<ModuleMapConfigMacrosDeclaration> = emptyList()

  override fun getConflictDeclarationList(): List<ModuleMapConflictDeclaration> = emptyList()

  override fun getExportDeclarationList(): List<ModuleMapExportDeclaration> = emptyList()

  override fun getExportAsDeclarationList(): List<ModuleMapExportAsDeclaration> = emptyList()

  /**
   * A new single-element list and declaration are built on each call. For framework "Foo", callers
   * see one header whose name text is "Foo-Swift.h".
   */
  override fun getHeaderDeclarationList(): List<ModuleMapHeaderDeclaration?> = listOf(SwiftHeaderDeclaration(parentFrameworkName))

  override fun getInferredSubmoduleDeclarationList(): List<ModuleMapInferredSubmoduleDeclaration?> = emptyList()

  override fun getLinkDeclarationList(): List<ModuleMapLinkDeclaration?> = emptyList()

  override fun getModuleDeclarationList(): List<ModuleMapModuleDeclaration?> = emptyList()

  /**
   * Built anew on each call from the constructor's name; for "Foo" the module name is "Foo.Swift".
   */
  override fun getModuleId(): ModuleMapModuleId = SwiftModuleId(parentFrameworkName)

  override fun getRequiresDeclarationList(): List<ModuleMapRequiresDeclaration?> = emptyList()

  override fun getUmbrellaDirDeclarationList(): List<ModuleMapUmbrellaDirDeclaration?> = emptyList()

  override fun getUseDeclarationList(): List<ModuleMapUseDeclaration?> = emptyList()

  override fun isExplicit(): Boolean = false

  override fun isFramework(): Boolean = false

  override fun getParent(): PsiElement? = null
}
