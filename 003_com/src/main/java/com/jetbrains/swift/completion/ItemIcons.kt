/*
 * Picks the icon shown beside a SourceKit completion item, keyed by the item's kind string. A
 * fixed kind-to-icon table is checked first, then per-kind functions that also look at other item
 * fields, then an argument-label check. Kinds that get no icon are either listed as expected or
 * passed to logUnknownKind, and the caller gets null in both cases. All tables are built once,
 * when the object is first used, and are only read afterwards.
 */
package com.jetbrains.swift.completion

import com.intellij.util.PlatformIcons
import com.jetbrains.cidr.lang.OCIcons
import com.jetbrains.swift.sourcekitd.Completion.CompletionItem

import icons.CidrLangIcons
import icons.CidrLangIcons.CodeAssistantClass
import icons.CidrLangIcons.CodeAssistantEnum
import icons.CidrLangIcons.CodeAssistantEnumConst
import icons.CidrLangIcons.CodeAssistantField
import icons.CidrLangIcons.CodeAssistantFunction
import icons.CidrLangIcons.CodeAssistantGlobal
import icons.CidrLangIcons.CodeAssistantLocal
import icons.CidrLangIcons.CodeAssistantMember
import icons.CidrLangIcons.CodeAssistantProtocol
import icons.CidrLangIcons.CodeAssistantStruct
import icons.CidrLangIcons.CodeAssistantType
import icons.CidrProjectModelIcons
import icons.SwiftIcons.PrecedenceGroup

import javax.swing.Icon

/**
 * A function that may find no icon for an item, so lookup can go on to later checks.
 */
private typealias IconComputation = (CompletionItem) -> Icon?

internal object ItemIcons {

  // The keyword lambda reads keywordIconMap only when it is called, which is after the object has
  // been initialised, so it is fine that keywordIconMap is declared below it.
  private val computationMap = mapOf<String, IconComputation>(
    "source.lang.swift.keyword" to { keyword -> keywordIconMap[keyword.typeName] }
  )

  // Keyed by the item's typeName, not its kind; keywords with any other typeName get null here.
  private val keywordIconMap = mapOf("Declaration Attribute" to PlatformIcons.ANNOTATION_TYPE_ICON)

  // Most groups put the decl and ref kinds of the same entity under one icon, so a declaration and
  // a reference look alike in the list.
  private val simpleMap: Map<String, Icon> = buildMap {
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.var.local", "source.lang.swift.ref.var.local"),
      CodeAssistantLocal,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.var.global", "source.lang.swift.ref.var.global"),
      CodeAssistantGlobal,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.class",
              "source.lang.swift.ref.class"),
      CodeAssistantClass,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.struct",
              "source.lang.swift.ref.struct"),
      CodeAssistantStruct,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.enum",
              "source.lang.swift.ref.enum"),
      CodeAssistantEnum,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.enumelement",
              "source.lang.swift.ref.enumelement"),
      CodeAssistantEnumConst,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.protocol",
              "source.lang.swift.ref.protocol"),
      CodeAssistantProtocol,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.module"),
      CidrProjectModelIcons.Framework,
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.associatedtype", "source.lang.swift.ref.associatedtype",
              "source.lang.swift.decl.typealias", "source.lang.swift.ref.typealias",
              "source.lang.swift.decl.generic_type_param", "source.lang.swift.ref.generic_type_param"),
      CodeAssistantType
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.function.constructor", "source.lang.swift.ref.function.constructor",
              "source.lang.swift.decl.function.destructor", "source.lang.swift.ref.function.destructor",
              "source.lang.swift.decl.function.subscript", "source.lang.swift.ref.function.subscript",
              "source.lang.swift.decl.function.method.instance", "source.lang.swift.ref.function.method.instance"),
      CodeAssistantMember
    )
    // Class methods use OCIcons.getStaticIcon applied to the member icon, so they are told apart
    // from instance methods, which use CodeAssistantMember itself.
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.function.method.class", "source.lang.swift.ref.function.method.class"),
      OCIcons.getStaticIcon(CodeAssistantMember)
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.function.operator.prefix", "source.lang.swift.decl.function.operator.postfix", "source.lang.swift.decl.function.operator.infix",
              "source.lang.swift.ref.function.operator.prefix", "source.lang.swift.ref.function.operator.postfix", "source.lang.swift.ref.function.operator.infix",
              "source.lang.swift.decl.function.free", "source.lang.swift.ref.function.free"),
      CodeAssistantFunction
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.var.class", "source.lang.swift.ref.var.class"),
      OCIcons.getStaticIcon(CodeAssistantField)
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.var.instance", "source.lang.swift.ref.var.instance"),
      CodeAssistantField
    )
    putKeysWithValue(
      arrayOf("source.lang.swift.decl.precedencegroup", "source.lang.swift.ref.precedencegroup"),
      PrecedenceGroup
    )
  }

  // Kinds that are expected to have no icon, so falling through for them is not reported.
  private val knownKindsWithoutIcons = setOf(
    "source.lang.swift.keyword",
    "source.lang.swift.pattern",
    // literals
    "source.lang.swift.literal.array",
    "source.lang.swift.literal.boolean",
    "source.lang.swift.literal.color",
    "source.lang.swift.literal.image",
    "source.lang.swift.literal.dictionary",
    "source.lang.swift.literal.integer",
    "source.lang.swift.literal.nil",
    "source.lang.swift.literal.string",
    "source.lang.swift.literal.tuple",
  )

  // Returns the first icon found by the checks, in order, or null if none gives one.
  fun getIconForItem(item: CompletionItem): Icon? {
    val kind = item.kind
    // A kind in simpleMap returns at once, so a computation for the same kind would never run.
    simpleMap[kind]?.let { return it }
    // A null result here does not end the lookup. For example, a "source.lang.swift.keyword" item
    // whose typeName is "Declaration Attribute" gets the annotation icon, while any other keyword
    // goes on to the checks below.
    computationMap[kind]?.let {
      val icon = it(item)
      if (icon != null) {
        return icon
      }
    }
    // Checked after both kind tables, so an argument label only gets the parameter icon when
    // neither table gave an icon.
    if (item.isArgumentLabel()) {
      return CidrLangIcons.CodeAssistantParameter
    }
    // A keyword with no mapped typeName ends up here, and it is not logged because its kind is in
    // the set.
    if (kind in knownKindsWithoutIcons) {
      // no need to log
    } else {
      logUnknownKind(item)
    }
    // Null both for expected kinds without icons and for kinds that were logged.
    return null
  }
}
