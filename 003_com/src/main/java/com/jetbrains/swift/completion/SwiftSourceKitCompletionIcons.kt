/*
 * Chooses the icon shown for each SourceKit completion item in Swift code completion. `simpleMap`
 * gives a fixed icon per symbol kind, and `computationMap` works out an icon from the item itself.
 * `knownKindsWithoutIcons` lists the kinds that are meant to have no icon. `iconForItem` tries
 * these sources in a fixed order, then falls back to a parameter icon for argument labels, then to
 * null. Building `simpleMap` passes the union of all three key sets to `assertAllKindsArePresent`,
 * once, when the object is first initialized.
 */
package com.jetbrains.swift.completion

import com.intellij.util.PlatformIcons
import com.jetbrains.cidr.lang.OCIcons
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind
import icons.CidrLangIcons
import icons.CidrProjectModelIcons
import icons.SwiftIcons
import javax.swing.Icon

object SwiftSourceKitCompletionIcons {
  /**
   * The keyword lambda reads `keywordIconMap` only when it is called, so it does not matter that
   * that map is declared further down. A keyword whose `typeName` is not in `keywordIconMap`
   * yields null.
   */
  private val computationMap: Map<SourceKitSymbolKind, ((Completion.CompletionItem) -> Icon?)> = mapOf(
    (SourceKitSymbolKind.KEYWORD to { keyword: Completion.CompletionItem -> keywordIconMap[keyword.typeName] })
  )
  /**
   * Keyed by the keyword item's `typeName`. For example, a keyword with typeName "Declaration
   * Attribute" gets the annotation icon.
   */
  internal val keywordIconMap: Map<String, Icon> = mapOf(
    "Declaration Attribute" to PlatformIcons.ANNOTATION_TYPE_ICON
  )

  /**
   * KEYWORD is listed here and also in `computationMap`. So a keyword with no matching typeName
   * returns null without being logged as unknown.
   */
  private val knownKindsWithoutIcons: Set<SourceKitSymbolKind> = setOf(
    SourceKitSymbolKind.KEYWORD,
    SourceKitSymbolKind.PATTERN,

    // Literals:
    SourceKitSymbolKind.LITERAL_ARRAY,
    SourceKitSymbolKind.LITERAL_BOOLEAN,
    SourceKitSymbolKind.LITERAL_COLOR,
    SourceKitSymbolKind.LITERAL_IMAGE,
    SourceKitSymbolKind.LITERAL_DICTIONARY,
    SourceKitSymbolKind.LITERAL_INTEGER,
    SourceKitSymbolKind.LITERAL_NIL,
    SourceKitSymbolKind.LITERAL_STRING,
    SourceKitSymbolKind.LITERAL_TUPLE,

    SourceKitSymbolKind.UNKNOWN
  )

  /**
   * This must stay declared after `computationMap` and `knownKindsWithoutIcons`. Object properties
   * initialize top to bottom, so those two would still be null when the check below reads them.
   */
  private val simpleMap = buildMap {
    // The arrays only group kinds that share an icon. `iconForItem` looks icons up by a single
    // kind.
    val kind2icon: MutableMap<Array<SourceKitSymbolKind>, Icon> = mutableMapOf(
      arrayOf(SourceKitSymbolKind.DECL_VAR_LOCAL, SourceKitSymbolKind.REF_VAR_LOCAL) to CidrLangIcons.CodeAssistantLocal,
      arrayOf(SourceKitSymbolKind.DECL_VAR_GLOBAL, SourceKitSymbolKind.REF_VAR_GLOBAL) to CidrLangIcons.CodeAssistantGlobal,
      arrayOf(SourceKitSymbolKind.DECL_CLASS, SourceKitSymbolKind.REF_CLASS) to CidrLangIcons.CodeAssistantClass,
      arrayOf(SourceKitSymbolKind.DECL_STRUCT, SourceKitSymbolKind.REF_STRUCT) to CidrLangIcons.CodeAssistantStruct,
      arrayOf(SourceKitSymbolKind.DECL_ENUM, SourceKitSymbolKind.REF_ENUM) to CidrLangIcons.CodeAssistantEnum,
      arrayOf(SourceKitSymbolKind.DECL_ENUMELEMENT, SourceKitSymbolKind.REF_ENUMELEMENT) to CidrLangIcons.CodeAssistantEnumConst,
      arrayOf(SourceKitSymbolKind.DECL_PROTOCOL, SourceKitSymbolKind.REF_PROTOCOL) to CidrLangIcons.CodeAssistantProtocol,
      arrayOf(SourceKitSymbolKind.DECL_MODULE) to CidrProjectModelIcons.Framework,
      arrayOf(
        SourceKitSymbolKind.DECL_ASSOCIATEDTYPE, SourceKitSymbolKind.REF_ASSOCIATEDTYPE,
        SourceKitSymbolKind.DECL_TYPEALIAS, SourceKitSymbolKind.REF_TYPEALIAS,
        SourceKitSymbolKind.DECL_GENERIC_TYPE_PARAM, SourceKitSymbolKind.REF_GENERIC_TYPE_PARAM
      ) to CidrLangIcons.CodeAssistantType,
      arrayOf(
        SourceKitSymbolKind.DECL_FUNCTION_CONSTRUCTOR, SourceKitSymbolKind.REF_FUNCTION_CONSTRUCTOR,
        SourceKitSymbolKind.DECL_FUNCTION_DESTRUCTOR, SourceKitSymbolKind.REF_FUNCTION_DESTRUCTOR,
        SourceKitSymbolKind.DECL_FUNCTION_SUBSCRIPT, SourceKitSymbolKind.REF_FUNCTION_SUBSCRIPT,
        SourceKitSymbolKind.DECL_FUNCTION_METHOD_INSTANCE, SourceKitSymbolKind.REF_FUNCTION_METHOD_INSTANCE,
      ) to CidrLangIcons.CodeAssistantMember,
      arrayOf(
        SourceKitSymbolKind.DECL_FUNCTION_METHOD_CLASS, SourceKitSymbolKind.REF_FUNCTION_METHOD_CLASS
      ) to OCIcons.getStaticIcon(CidrLangIcons.CodeAssistantMember),
      arrayOf(
        SourceKitSymbolKind.DECL_FUNCTION_OPERATOR_PREFIX,
        SourceKitSymbolKind.DECL_FUNCTION_OPERATOR_POSTFIX,
        SourceKitSymbolKind.DECL_FUNCTION_OPERATOR_INFIX,
        SourceKitSymbolKind.REF_FUNCTION_OPERATOR_PREFIX,
        SourceKitSymbolKind.REF_FUNCTION_OPERATOR_POSTFIX,
        SourceKitSymbolKind.REF_FUNCTION_OPERATOR_INFIX,
        SourceKitSymbolKind.DECL_FUNCTION_FREE,
        SourceKitSymbolKind.REF_FUNCTION_FREE
      ) to CidrLangIcons.CodeAssistantFunction,
      arrayOf(
        SourceKitSymbolKind.DECL_VAR_CLASS, SourceKitSymbolKind.REF_VAR_CLASS
      ) to OCIcons.getStaticIcon(CidrLangIcons.CodeAssistantField),
      arrayOf(
        SourceKitSymbolKind.DECL_VAR_INSTANCE, SourceKitSymbolKind.REF_VAR_INSTANCE
      ) to CidrLangIcons.CodeAssistantField,
      arrayOf(
        SourceKitSymbolKind.DECL_PRECEDENCEGROUP, SourceKitSymbolKind.REF_PRECEDENCEGROUP
      ) to SwiftIcons.PrecedenceGroup
    )

    for ((kinds, icon) in kind2icon) putKeysWithValue(kinds, icon)

    // `this.keys` holds the kinds added so far. Together with the other two sets, this is the
    // coverage that gets checked.
    assertAllKindsArePresent(this.keys + computationMap.keys + knownKindsWithoutIcons)
  }

  fun iconForItem(element: SwiftSourceKitCompletionLookupElement): Icon? {
    val kind = element.kind

    // The fixed map is checked first. A kind present in both maps would never reach its
    // computation. The `return` inside `let` exits `iconForItem` itself.
    simpleMap[kind]?.let { return it }
    // A null computed icon does not return. Control falls through to the argument-label check.
    computationMap[kind]?.let { computeIcon -> computeIcon(element.item)?.let { return it } }

    if (element.isArgumentLabel) return CidrLangIcons.CodeAssistantParameter
    // Kinds such as LITERAL_STRING return null quietly. A kind found in none of the three sources
    // is logged before null is returned.
    if (kind !in knownKindsWithoutIcons) logUnknownKind(element.item)
    return null
  }
}
