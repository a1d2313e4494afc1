/*
 * Encodes a diagram seed as a string array whose first entry is a keyword, and decodes it back. A
 * file-system seed becomes PATH: plus its path. A UML type becomes TYPE:, the language id, the
 * qualified name, the seed flag and language-specific meta strings. Each decoder returns null when
 * the keyword or shape does not match its own kind.
 */
package com.jetbrains.cidr.uml

import com.jetbrains.cidr.uml.util.SerializedStringArray

/**
 * Serializable [UmlDiagramSeed] representation
 * */
@JvmInline
internal value class UmlDiagramDataRepresentation internal constructor(val serializationInformation: SerializedStringArray) {
  fun toTypeOrNull(): SerializedType? {
    val rawDataArray = serializationInformation.split().takeIf {
      it.first() == TYPE_KEYWORD
    } ?: return null

    // Fewer than four parts means the fixed fields are incomplete. For example, [TYPE:, lang, a.B,
    // true, m1] yields meta [m1], and exactly four parts yield an empty meta array.
    return if (rawDataArray.size < 4) {
      unexpectedFormat()
    }
    else {
      val languageIdentifier = rawDataArray[1]
      val qualifiedName = rawDataArray[2]
      // Only the exact strings "true" or "false" are accepted.
      val isSeed = rawDataArray[3].toBooleanStrictOrNull() ?: return unexpectedFormat()
      val uniqueMetaInformation = rawDataArray.copyOfRange(4, rawDataArray.size)

      SerializedType(languageIdentifier, qualifiedName, isSeed, uniqueMetaInformation)
    }
  }

  fun toPathOrNull(): PathRepresentation? {
    // Anything other than exactly a keyword plus one path is rejected.
    val rawDataArray = serializationInformation.split().takeIf { it.size == 2 } ?: return null
    val keyword = rawDataArray[0]
    if (keyword != PATH_KEYWORD) return null
    val path = rawDataArray[1]

    return PathRepresentation(path)
  }

  companion object {
    private const val TYPE_KEYWORD = "TYPE:"
    private const val PATH_KEYWORD = "PATH:"

    fun of(element: UmlDiagramSeed): UmlDiagramDataRepresentation = when (element) {
      is UmlDiagramSeed.PsiFileSystemSeed -> SerializedStringArray.serializing(PATH_KEYWORD, element.path)
      is UmlDiagramSeed.UmlType -> buildTypeRepresentationFor(element)
      else -> error("Can not serialize $element")
    }.let(::UmlDiagramDataRepresentation)

    private fun buildTypeRepresentationFor(element: UmlDiagramSeed.UmlType): SerializedStringArray {
      val context = element.selfLanguage

      return SerializedStringArray.serializing(
        TYPE_KEYWORD,
        context.intellijLanguage.id,
        element.qualifiedName,
        element.isSeed.toString(),
        *context.serializer.uniqueMetaInformationOf(element)
      )
    }
  }
}
