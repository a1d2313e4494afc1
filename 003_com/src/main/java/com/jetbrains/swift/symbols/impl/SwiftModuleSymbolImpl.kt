/*
 * Represents a module as a symbol identified by its qualified name and the file that stands for
 * it. projectFile builds an interned SwiftContext from that file and the stored project on each
 * read. locateDefinition looks the same file up as a PsiFile through the given project's
 * PsiManager. The module has no member context, no type and empty attributes. Equality and hashing
 * use only the name and the file, so the stored project does not take part.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol

/**
 * A module (`import Foundation`, the module of a target): its name and the file that stands for it (the module's
 * interface or a synthesized module file); it navigates to that file.
 */
open class SwiftModuleSymbolImpl(
  override val qualifiedName: QualifiedName,
  private val file: VirtualFile,
  private val myProject: Project
) : SwiftModuleSymbol {
  override val projectFile: SwiftContext
    get() = SwiftContext.interned(file, myProject)

  override fun getContext(): SwiftMemberSymbol? = null

  override fun getDeclarationKind(): SwiftDeclarationKind = SwiftDeclarationKind.module

  override fun getSwiftAttributes(): SwiftAttributesInfo = SwiftAttributesInfo.EMPTY

  override fun getSwiftType(): SwiftType? = null

  /**
   * PsiManager.findFile returns null when no PSI file can be built for the file, for example when
   * it is invalid.
   */
  override fun locateDefinition(project: Project): PsiElement? = PsiManager.getInstance(project).findFile(file)

  /**
   * This requires the exact same runtime class, so an instance of a subclass never equals a base
   * instance, even with the same name and file.
   */
  override fun equals(other: Any?): Boolean =
    this === other || other is SwiftModuleSymbolImpl && javaClass == other.javaClass && qualifiedName == other.qualifiedName && file == other.file

  /**
   * The hash combines the same two fields that equals compares, so equal modules hash alike.
   */
  override fun hashCode(): Int = 31 * qualifiedName.hashCode() + file.hashCode()

  override fun toString(): String = "(Swift)module[$qualifiedName]"
}
