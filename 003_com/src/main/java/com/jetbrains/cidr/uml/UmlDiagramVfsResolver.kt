/*
 * Converts UML diagram seeds to a serialized string and back. Writing goes through
 * UmlDiagramDataRepresentation; reading parses the string into that representation and tries it as
 * a language-specific type first, then as a local file system path, returning null whenever a step
 * finds nothing.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramVfsResolver
import com.intellij.lang.Language
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType
import com.jetbrains.cidr.uml.util.SerializedStringArray

object UmlDiagramVfsResolver : DiagramVfsResolver<UmlDiagramSeed> {
  override fun getQualifiedName(element: UmlDiagramSeed?): String? = element?.let { UmlDiagramDataRepresentation.of(it).serializationInformation.escapedAndDelimitedText }

  override fun resolveElementByFQN(serializedTypeInformation: String, project: Project): UmlDiagramSeed? =
    UmlDiagramDataRepresentation(SerializedStringArray.ofSerialized(serializedTypeInformation)).resolveElementBy(project)

  interface TypeToAndFromStringSerializer<E : UmlType> {
    fun uniqueMetaInformationOf(element: E): Array<String>

    fun resolve(qualifiedName: String, isSeed: Boolean, uniqueMetaInformation: Array<String>, project: Project): E?
  }

  /**
   * Runs under a read action because it looks up languages, providers and PSI; an unknown language
   * ID, a missing provider or serializer, or a null from resolve all end in null.
   */
  private fun resolveToTypeOrNullIfLanguageIdDoesNotExistOrTypeCanNotBeCreated(type: SerializedType, project: Project): UmlType? = runReadAction {
    Language.findLanguageByID(type.languageIdentifier)
      ?.let(UmlDiagramLanguageProvider::findFor)
      ?.serializer
      ?.resolve(type.qualifiedName, type.isSeed, type.uniqueMetaInformation, project)
    ?: unexpectedFormat()
  }

  /**
   * If the text parses as a type but that type fails to resolve, the path form is still tried
   * before giving up.
   */
  private fun UmlDiagramDataRepresentation.resolveElementBy(project: Project): UmlDiagramSeed? =
    toTypeOrNull()?.let { resolveToTypeOrNullIfLanguageIdDoesNotExistOrTypeCanNotBeCreated(it, project) }
    ?: toPathOrNull()?.let { path -> path.path.resolveToFileItemOrNullIfPathDoesNotExist(project) }
    ?: unexpectedFormat()

  private fun String.resolveToFileItemOrNullIfPathDoesNotExist(project: Project): UmlDiagramSeed.PsiFileSystemSeed? {
    val file = LocalFileSystem.getInstance().findFileByPath(this) ?: return unexpectedFormat()
    val psiManager = PsiManager.getInstance(project)
    // Directories are checked before files, so a path naming a directory becomes a Directory seed;
    // if neither lookup succeeds the result is null.
    return psiManager.findDirectory(file)?.let(UmlDiagramSeed.PsiFileSystemSeed::Directory)
           ?: psiManager.findFile(file)?.let(UmlDiagramSeed.PsiFileSystemSeed::File)
  }
}
