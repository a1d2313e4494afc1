/*
 * Contract a language fulfils to take part in diagrams: its IDE language, a string serializer, a
 * type factory, and type discovery in files or directories.
 */
package com.jetbrains.cidr.uml

import com.intellij.lang.Language

interface UmlDiagramLanguage<SupportedType : UmlDiagramSeed.UmlType> {

  val intellijLanguage: Language
  val serializer: UmlDiagramVfsResolver.TypeToAndFromStringSerializer<SupportedType>
  val umlTypeFactory: UmlDiagramTypeFactory<SupportedType>

  fun findAllTypesIn(fileItem: UmlDiagramSeed.PsiFileSystemSeed): Sequence<SupportedType>
}
