/*
 * Assigns a SwiftCompletionPriority to each SourceKit completion lookup element. priorityForItem
 * first checks context flags on the element, then looks the symbol kind up in a fixed
 * kind-to-priority table, then in a table of per-kind functions that inspect the item itself. If
 * neither table has the kind, it logs the kind and falls back to the default SourceKit priority.
 * Both tables are built once, when the object initializes, and in unit-test mode the kinds they
 * cover are handed to assertAllKindsArePresent.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind

object SwiftSourceKitCompletionPriorities {

  /**
   * Kinds whose priority depends on the item rather than on the kind alone. For keywords the
   * item's typeName is looked up in keywordPriorityMap: "Argument name" gives
   * ARGUMENT_LABEL_PRIORITY, and any unlisted name gives LOW_KEYWORD_PRIORITY. keywordPriorityMap
   * is declared later but is only read when the lambda runs, after the object is fully
   * initialized.
   */
  private val computationMap = mapOf<SourceKitSymbolKind, (Completion.CompletionItem) -> SwiftCompletionPriority>(
    Pair(SourceKitSymbolKind.KEYWORD) {
      val typeName = it.typeName
      keywordPriorityMap[typeName] ?: SwiftCompletionPriority.LOW_KEYWORD_PRIORITY
    }
  )

  /**
   * Fixed priorities per symbol kind, with the declaration and reference kinds of a symbol mapped
   * alike. It must stay declared after computationMap, because its initializer reads
   * computationMap.keys for the test-mode check.
   */
  private val simpleMap =
    with(mutableMapOf<SourceKitSymbolKind, SwiftCompletionPriority>()) {
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_VAR_LOCAL, SourceKitSymbolKind.REF_VAR_LOCAL), SwiftCompletionPriority.LOCAL_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_VAR_GLOBAL, SourceKitSymbolKind.REF_VAR_GLOBAL), SwiftCompletionPriority.GLOBAL_VARIABLE_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_CLASS, SourceKitSymbolKind.REF_CLASS,
                               SourceKitSymbolKind.DECL_STRUCT, SourceKitSymbolKind.REF_STRUCT,
                               SourceKitSymbolKind.DECL_ENUM, SourceKitSymbolKind.REF_ENUM), SwiftCompletionPriority.GLOBAL_TYPE_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_ENUMELEMENT, SourceKitSymbolKind.REF_ENUMELEMENT), SwiftCompletionPriority.PROPERTY_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_PROTOCOL, SourceKitSymbolKind.REF_PROTOCOL), SwiftCompletionPriority.GLOBAL_TYPE_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_MODULE), SwiftCompletionPriority.MODULE_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_TYPEALIAS, SourceKitSymbolKind.REF_TYPEALIAS), SwiftCompletionPriority.GLOBAL_TYPE_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_ASSOCIATEDTYPE, SourceKitSymbolKind.REF_ASSOCIATEDTYPE,
                               SourceKitSymbolKind.DECL_GENERIC_TYPE_PARAM, SourceKitSymbolKind.REF_GENERIC_TYPE_PARAM), SwiftCompletionPriority.GENERIC_TYPE_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_FUNCTION_CONSTRUCTOR, SourceKitSymbolKind.REF_FUNCTION_CONSTRUCTOR,
                               SourceKitSymbolKind.DECL_FUNCTION_DESTRUCTOR, SourceKitSymbolKind.REF_FUNCTION_DESTRUCTOR,
                               SourceKitSymbolKind.DECL_FUNCTION_SUBSCRIPT, SourceKitSymbolKind.REF_FUNCTION_SUBSCRIPT,
                               SourceKitSymbolKind.DECL_FUNCTION_METHOD_INSTANCE, SourceKitSymbolKind.REF_FUNCTION_METHOD_INSTANCE
      ), SwiftCompletionPriority.METHOD_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_FUNCTION_METHOD_CLASS, SourceKitSymbolKind.REF_FUNCTION_METHOD_CLASS), SwiftCompletionPriority.METHOD_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_FUNCTION_OPERATOR_PREFIX, SourceKitSymbolKind.DECL_FUNCTION_OPERATOR_POSTFIX, SourceKitSymbolKind.DECL_FUNCTION_OPERATOR_INFIX,
                               SourceKitSymbolKind.REF_FUNCTION_OPERATOR_PREFIX, SourceKitSymbolKind.REF_FUNCTION_OPERATOR_POSTFIX, SourceKitSymbolKind.REF_FUNCTION_OPERATOR_INFIX
      ), SwiftCompletionPriority.METHOD_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_FUNCTION_FREE, SourceKitSymbolKind.REF_FUNCTION_FREE), SwiftCompletionPriority.GLOBAL_FUNCTION_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_VAR_CLASS, SourceKitSymbolKind.REF_VAR_CLASS,
                               SourceKitSymbolKind.DECL_VAR_INSTANCE, SourceKitSymbolKind.REF_VAR_INSTANCE
      ), SwiftCompletionPriority.PROPERTY_PRIORITY)
      putKeysWithValue(arrayOf(SourceKitSymbolKind.DECL_PRECEDENCEGROUP, SourceKitSymbolKind.REF_PRECEDENCEGROUP), SwiftCompletionPriority.DEFAULT_SOURCEKIT_PRIORITY)
      // Patterns and literals get the same default priority an unknown kind falls back to, but
      // listing them here keeps them out of the unknown-kind log.
      putKeysWithValue(arrayOf(SourceKitSymbolKind.PATTERN, SourceKitSymbolKind.LITERAL_ARRAY, SourceKitSymbolKind.LITERAL_BOOLEAN,
                               SourceKitSymbolKind.LITERAL_COLOR, SourceKitSymbolKind.LITERAL_IMAGE, SourceKitSymbolKind.LITERAL_DICTIONARY,
                               SourceKitSymbolKind.LITERAL_INTEGER, SourceKitSymbolKind.LITERAL_NIL, SourceKitSymbolKind.LITERAL_STRING,
                               SourceKitSymbolKind.LITERAL_TUPLE), SwiftCompletionPriority.DEFAULT_SOURCEKIT_PRIORITY)

      // The union of both tables' keys is checked only in unit-test mode.
      if (ApplicationManager.getApplication().isUnitTestMode)
        assertAllKindsArePresent(this.keys + computationMap.keys)

      this
    }


  internal val keywordPriorityMap = mapOf(
    Pair("Argument name", SwiftCompletionPriority.ARGUMENT_LABEL_PRIORITY),
    Pair("Declaration Attribute", SwiftCompletionPriority.ATTRIBUTE_PRIORITY)
  )

  fun priorityForItem(element: SwiftSourceKitCompletionLookupElement): SwiftCompletionPriority {
    val item = element.item
    val kind = element.kind
    return when {
      // Local functions and variables outrank the tables, while other local kinds, such as types,
      // still go through the lookup below.
      element.context == SourceKitCompletionContext.LOCAL && (kind.isFunction || kind.isVariable) ->
        SwiftCompletionPriority.LOCAL_PRIORITY
      // This is checked after the local rule, so a local function or variable inside an argument
      // list still gets LOCAL_PRIORITY.
      element.isArgumentList ->
        SwiftCompletionPriority.ARGUMENT_LIST_PRIORITY
      else ->
        simpleMap[kind] ?: computationMap[kind]?.invoke(item) ?: {
          logUnknownKind(item)
          SwiftCompletionPriority.DEFAULT_SOURCEKIT_PRIORITY
        }.invoke()
    }
  }
}
