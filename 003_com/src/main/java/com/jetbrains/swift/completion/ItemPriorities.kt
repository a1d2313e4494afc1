/*
 * Assigns each SourceKit completion item a SwiftCompletionPriority through an ordered chain of
 * checks in getPriorityForItem. A function or variable in local context wins outright, then
 * argument-list items are matched, then a fixed table keyed by kind string is tried. After that
 * comes a table of per-kind functions that inspect the whole item, and finally a logged default.
 * Both tables are built once, when the object is first used, and the shown code only reads them
 * afterwards.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.sourcekitd.Completion

object ItemPriorities {
  /**
   * Holds kinds whose priority needs nothing but the kind string. Each call below gives every
   * listed kind the same value, so the declaration and reference forms of one entity rank alike;
   * for example DECL_STRUCT and REF_STRUCT both resolve to GLOBAL_TYPE_PRIORITY.
   */
  private val simpleMap = buildMap {
    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_VAR_LOCAL,
                     SourceKitCompletionKind.REF_VAR_LOCAL),
      value = SwiftCompletionPriority.LOCAL_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_VAR_GLOBAL,
                     SourceKitCompletionKind.REF_VAR_GLOBAL),
      value = SwiftCompletionPriority.GLOBAL_VARIABLE_PRIORITY
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_CLASS,
                     SourceKitCompletionKind.REF_CLASS,
                     SourceKitCompletionKind.DECL_STRUCT,
                     SourceKitCompletionKind.REF_STRUCT,
                     SourceKitCompletionKind.DECL_ENUM,
                     SourceKitCompletionKind.REF_ENUM),
      value = SwiftCompletionPriority.GLOBAL_TYPE_PRIORITY,
    )

    // Enum cases rank like stored properties, sharing FIELD_PRIORITY with the class and instance
    // variable group further down.
    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_ENUMELEMENT,
                     SourceKitCompletionKind.REF_ENUMELEMENT),
      value = SwiftCompletionPriority.FIELD_PRIORITY,
    )

    // Protocols share GLOBAL_TYPE_PRIORITY with the class, struct, enum and typealias groups, so
    // every type-like name ranks the same whichever group lists it.
    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_PROTOCOL,
                     SourceKitCompletionKind.REF_PROTOCOL),
      value = SwiftCompletionPriority.GLOBAL_TYPE_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_MODULE),
      value = SwiftCompletionPriority.MODULE_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_TYPEALIAS,
                     SourceKitCompletionKind.REF_TYPEALIAS),
      value = SwiftCompletionPriority.GLOBAL_TYPE_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_ASSOCIATEDTYPE,
                     SourceKitCompletionKind.REF_ASSOCIATEDTYPE,
                     SourceKitCompletionKind.DECL_GENERIC_TYPE_PARAM,
                     SourceKitCompletionKind.REF_GENERIC_TYPE_PARAM),
      value = SwiftCompletionPriority.GENERIC_TYPE_PRIORITY,
    )

    // Constructors, destructors, subscripts, instance and class methods and all six operator kinds
    // end up at METHOD_PRIORITY. Only free functions get a function priority of their own.
    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_FUNCTION_CONSTRUCTOR,
                     SourceKitCompletionKind.REF_FUNCTION_CONSTRUCTOR,
                     SourceKitCompletionKind.DECL_FUNCTION_DESTRUCTOR,
                     SourceKitCompletionKind.REF_FUNCTION_DESTRUCTOR,
                     SourceKitCompletionKind.DECL_FUNCTION_SUBSCRIPT,
                     SourceKitCompletionKind.REF_FUNCTION_SUBSCRIPT,
                     SourceKitCompletionKind.DECL_FUNCTION_METHOD_INSTANCE,
                     SourceKitCompletionKind.REF_FUNCTION_METHOD_INSTANCE),
      value = SwiftCompletionPriority.METHOD_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(
        SourceKitCompletionKind.DECL_FUNCTION_METHOD_CLASS,
        SourceKitCompletionKind.REF_FUNCTION_METHOD_CLASS
      ),
      value = SwiftCompletionPriority.METHOD_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_FUNCTION_OPERATOR_PREFIX,
                     SourceKitCompletionKind.DECL_FUNCTION_OPERATOR_POSTFIX,
                     SourceKitCompletionKind.DECL_FUNCTION_OPERATOR_INFIX,
                     SourceKitCompletionKind.REF_FUNCTION_OPERATOR_PREFIX,
                     SourceKitCompletionKind.REF_FUNCTION_OPERATOR_POSTFIX,
                     SourceKitCompletionKind.REF_FUNCTION_OPERATOR_INFIX),
      value = SwiftCompletionPriority.METHOD_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_FUNCTION_FREE,
                     SourceKitCompletionKind.REF_FUNCTION_FREE),
      value = SwiftCompletionPriority.GLOBAL_FUNCTION_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_VAR_CLASS,
                     SourceKitCompletionKind.REF_VAR_CLASS,
                     SourceKitCompletionKind.DECL_VAR_INSTANCE,
                     SourceKitCompletionKind.REF_VAR_INSTANCE),
      value = SwiftCompletionPriority.FIELD_PRIORITY,
    )

    putKeysWithValue(
      keys = arrayOf(SourceKitCompletionKind.DECL_PRECEDENCEGROUP,
                     SourceKitCompletionKind.REF_PRECEDENCEGROUP),
      value = SwiftCompletionPriority.DEFAULT_SOURCEKIT_PRIORITY,
    )

    // PATTERN and the literal kinds receive the same default that unknown kinds get in
    // getPriorityForItem. Listing them here still matters, because it makes them return from the
    // simpleMap lookup before logUnknownKind is reached.
    putKeysWithValue(
      keys = arrayOf(
        SourceKitCompletionKind.PATTERN,
        SourceKitCompletionKind.LITERAL_ARRAY,
        SourceKitCompletionKind.LITERAL_BOOLEAN,
        SourceKitCompletionKind.LITERAL_COLOR,
        SourceKitCompletionKind.LITERAL_IMAGE,
        SourceKitCompletionKind.LITERAL_DICTIONARY,
        SourceKitCompletionKind.LITERAL_INTEGER,
        SourceKitCompletionKind.LITERAL_NIL,
        SourceKitCompletionKind.LITERAL_STRING,
        SourceKitCompletionKind.LITERAL_TUPLE,
      ),
      value = SwiftCompletionPriority.DEFAULT_SOURCEKIT_PRIORITY,
    )
  }

  /**
   * Holds kinds whose priority depends on more than the kind, with each value being a function of
   * the whole item. The lambda reads keywordPriorityMap only when invoked, and that happens after
   * the object has finished initializing, so declaring that map further down does not leave it
   * unset here.
   */
  private val computationMap = buildMap {
    // A keyword item is ranked by its typeName: "Argument name" yields ARGUMENT_LABEL_PRIORITY,
    // and any typeName not in keywordPriorityMap falls back to LOW_KEYWORD_PRIORITY.
    put(SourceKitCompletionKind.KEYWORD) { item: Completion.CompletionItem ->
      keywordPriorityMap[item.typeName] ?: SwiftCompletionPriority.LOW_KEYWORD_PRIORITY
    }
  }

  /**
   * The checks run in a fixed order and the first match returns, so reordering them changes
   * results. A local-context function or variable gets LOCAL_PRIORITY even when simpleMap would
   * give its kind a different value.
   */
  fun getPriorityForItem(item: Completion.CompletionItem): SwiftCompletionPriority {
    if (item.context == SourceKitCompletionContext.LOCAL && (isFunction(item) || isVariable(item))) {
      return SwiftCompletionPriority.LOCAL_PRIORITY
    }

    // Argument-list items are caught before either table, so their kind string is never looked up.
    if (isArgumentList(item)) {
      return SwiftCompletionPriority.ARGUMENT_LIST_PRIORITY
    }

    // simpleMap is tried first, and the two tables share no key. If a kind were put in both, the
    // simpleMap value would win and its computing function would never run.
    simpleMap[item.kind]?.let { return it }
    computationMap[item.kind]?.let { return it(item) }

    // This is reached only for kinds found in neither table. The item is handed to logUnknownKind
    // and still gets a priority instead of failing.
    logUnknownKind(item)

    return SwiftCompletionPriority.DEFAULT_SOURCEKIT_PRIORITY
  }

  /**
   * Maps keyword typeName strings to dedicated priorities. Lookups are exact, case-sensitive
   * string matches, so any other spelling drops to the low keyword priority.
   */
  private val keywordPriorityMap = buildMap {
    put("Argument name", SwiftCompletionPriority.ARGUMENT_LABEL_PRIORITY)
    put("Declaration Attribute", SwiftCompletionPriority.ATTRIBUTE_PRIORITY)
  }
}
