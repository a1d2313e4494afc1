/*
 * Models what a UML diagram can start from, as a sealed hierarchy with two direct branches: a
 * single UmlType, or a MultipleTypesSeed that expands into types on demand. The capabilities of a
 * type are expressed as mix-in interfaces: protocols, implementations, extensions, nested types
 * and subtype search. The extension properties in UmlDiagramSeedKt filter supertypes and members
 * by those interfaces. PsiFileSystemSeed wraps a PSI file or directory and delegates navigation
 * and its icon to that item. It gathers its types by asking every registered language provider.
 */
package com.jetbrains.cidr.uml

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.ui.SimpleColoredText
import javax.swing.Icon

/**
 * Represents a language-specific UML diagram seed.
 *
 * A seed can be one of the following:
 *
 * - A valid UML type - see [UmlType].
 * - `MultipleTypesSeed`- a special seed encompassing several [UmlType] elements under the hood - see
 *   [MultipleTypesSeed].
 */
sealed interface UmlDiagramSeed {
  val icon: Icon

  /**
   * Represents a seed of multiple types (>=0).
   */
  interface MultipleTypesSeed : UmlDiagramSeed {
    fun calculateTypes(): List<UmlType>
  }

  /**
   * Defines a class, protocol, interface or struct in a given language.
   */
  interface UmlType : UmlDiagramSeed {
    val isSeed: Boolean
    fun toSeed(): UmlType
    val umlDiagramLanguage: UmlDiagramLanguage<out UmlType>
    val qualifiedName: String
    val presentableTitle: SimpleColoredText
    val members: List<UmlTypeMember>
    val superTypes: List<UmlType>
  }

  interface SearchableForSubTypes : UmlType {
    fun searchAllSubtypes(): List<UmlType>
  }

  /**
   * Represents a type that supports nested types.
   */
  interface SupportingNestedTypes : UmlType

  interface ImplicitlyAdoptable : UmlType {
    val implicitlyAdoptedProtocols: List<Protocol>
  }

  interface ExtendableType : UmlType {
    val allExtensions: List<Extension>
  }

  interface ExtendableProtocol : Protocol, ExtendableType {
    override val allExtensions: List<ProtocolExtension>
  }

  interface ExtendableImplementation : Implementation, ExtendableType {
    override val allExtensions: List<ImplementationExtension>
  }

  interface Protocol : UmlType

  interface Implementation : UmlType

  interface AbleToInherit : Implementation

  interface Inheritable : Implementation

  /**
   * An extension is modelled as an Implementation. Its subinterfaces narrow baseType, so a
   * protocol extension always points at an ExtendableProtocol and an implementation extension at
   * an ExtendableImplementation.
   */
  interface Extension : Implementation {
    val baseType: ExtendableType
  }

  interface ImplementationExtension : Extension {
    override val baseType: ExtendableImplementation
  }

  interface ProtocolExtension : Extension {
    override val baseType: ExtendableProtocol
  }

  /**
   * UmlDiagramSeedScopeManager checks this file against the current scope. A null file means the
   * seed is never filtered out.
   */
  interface InFileScope {
    val containingFile: VirtualFile?
  }

  sealed class PsiFileSystemSeed(private val item: PsiFileSystemItem) : MultipleTypesSeed, InFileScope, Navigatable {
    override fun canNavigate(): Boolean = item.canNavigate()

    override fun canNavigateToSource(): Boolean = item.canNavigateToSource()

    override fun navigate(requestFocus: Boolean) {
      item.navigate(requestFocus)
    }

    /**
     * The icon is fetched again from the item on every read, with visibility decoration requested.
     */
    override val icon: Icon
      get() = item.getIcon(Iconable.ICON_FLAG_VISIBILITY)

    /**
     * Nothing is cached, so every call queries all language providers again. The method is final,
     * so File and Directory share this lookup.
     */
    final override fun calculateTypes(): List<UmlType> =
      UmlDiagramLanguageProvider.findAll()
        .flatMap { it.findAllTypesIn(this) }
        .toList()

    /**
     * The project is captured once at construction, while path and containingFile read the item's
     * virtual file on each access.
     */
    val project: Project = item.project
    val path: String
      get() = item.virtualFile.path
    final override val containingFile: VirtualFile
      get() = item.virtualFile

    /**
     * As data classes, two seeds are equal when they wrap equal PSI elements.
     */
    data class File(val psiFile: PsiFile) : PsiFileSystemSeed(psiFile)
    data class Directory(val psiDirectory: PsiDirectory) : PsiFileSystemSeed(psiDirectory)
  }
}
