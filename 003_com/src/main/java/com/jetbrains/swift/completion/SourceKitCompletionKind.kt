/*
 * Holds the kind identifiers SourceKit reports for Swift completion items as string constants,
 * plus sets that group related kinds for membership tests. ItemPriorities compares item.kind
 * against these constants, so each value has to match the reported string exactly, or that kind
 * falls through to the logged default. The constants are compile-time strings, while the sets are
 * built once when the object is first used.
 */
package com.jetbrains.swift.completion

object SourceKitCompletionKind {
  /**
   * Variable kinds come in declaration/reference pairs, and all eight appear in variableKinds
   * below.
   */
  const val DECL_VAR_LOCAL = "source.lang.swift.decl.var.local"
  const val REF_VAR_LOCAL = "source.lang.swift.ref.var.local"
  const val DECL_VAR_GLOBAL = "source.lang.swift.decl.var.global"
  const val REF_VAR_GLOBAL = "source.lang.swift.ref.var.global"
  const val DECL_VAR_INSTANCE = "source.lang.swift.decl.var.instance"
  const val REF_VAR_INSTANCE = "source.lang.swift.ref.var.instance"
  const val DECL_VAR_CLASS = "source.lang.swift.decl.var.class"
  const val REF_VAR_CLASS = "source.lang.swift.ref.var.class"

  /**
   * These are the type-level kinds. DECL_MODULE has no reference counterpart here, so only the
   * declaration form of a module can be matched.
   */
  const val DECL_CLASS = "source.lang.swift.decl.class"
  const val REF_CLASS = "source.lang.swift.ref.class"
  const val DECL_STRUCT = "source.lang.swift.decl.struct"
  const val REF_STRUCT = "source.lang.swift.ref.struct"
  const val DECL_ENUM = "source.lang.swift.decl.enum"
  const val REF_ENUM = "source.lang.swift.ref.enum"
  const val DECL_PROTOCOL = "source.lang.swift.decl.protocol"
  const val REF_PROTOCOL = "source.lang.swift.ref.protocol"
  const val DECL_MODULE = "source.lang.swift.decl.module"
  const val DECL_ASSOCIATEDTYPE = "source.lang.swift.decl.associatedtype"
  const val REF_ASSOCIATEDTYPE = "source.lang.swift.ref.associatedtype"
  const val DECL_TYPEALIAS = "source.lang.swift.decl.typealias"
  const val REF_TYPEALIAS = "source.lang.swift.ref.typealias"
  const val DECL_GENERIC_TYPE_PARAM = "source.lang.swift.decl.generic_type_param"
  const val REF_GENERIC_TYPE_PARAM = "source.lang.swift.ref.generic_type_param"
  const val DECL_ENUMELEMENT = "source.lang.swift.decl.enumelement"
  const val REF_ENUMELEMENT = "source.lang.swift.ref.enumelement"

  /**
   * Function kinds, again paired as decl and ref. Subscripts and operators share the function
   * prefix here but are also grouped in their own sets below.
   */
  const val DECL_FUNCTION_CONSTRUCTOR = "source.lang.swift.decl.function.constructor"
  const val REF_FUNCTION_CONSTRUCTOR = "source.lang.swift.ref.function.constructor"
  const val DECL_FUNCTION_DESTRUCTOR = "source.lang.swift.decl.function.destructor"
  const val REF_FUNCTION_DESTRUCTOR = "source.lang.swift.ref.function.destructor"
  const val DECL_FUNCTION_SUBSCRIPT = "source.lang.swift.decl.function.subscript"
  const val REF_FUNCTION_SUBSCRIPT = "source.lang.swift.ref.function.subscript"
  const val DECL_FUNCTION_METHOD_INSTANCE = "source.lang.swift.decl.function.method.instance"
  const val REF_FUNCTION_METHOD_INSTANCE = "source.lang.swift.ref.function.method.instance"
  const val DECL_FUNCTION_METHOD_CLASS = "source.lang.swift.decl.function.method.class"
  const val REF_FUNCTION_METHOD_CLASS = "source.lang.swift.ref.function.method.class"
  const val DECL_FUNCTION_OPERATOR_PREFIX = "source.lang.swift.decl.function.operator.prefix"
  const val DECL_FUNCTION_OPERATOR_POSTFIX = "source.lang.swift.decl.function.operator.postfix"
  const val DECL_FUNCTION_OPERATOR_INFIX = "source.lang.swift.decl.function.operator.infix"
  const val REF_FUNCTION_OPERATOR_PREFIX = "source.lang.swift.ref.function.operator.prefix"
  const val REF_FUNCTION_OPERATOR_POSTFIX = "source.lang.swift.ref.function.operator.postfix"
  const val REF_FUNCTION_OPERATOR_INFIX = "source.lang.swift.ref.function.operator.infix"
  const val DECL_FUNCTION_FREE = "source.lang.swift.decl.function.free"
  const val REF_FUNCTION_FREE = "source.lang.swift.ref.function.free"

  const val DECL_PRECEDENCEGROUP = "source.lang.swift.decl.precedencegroup"
  const val REF_PRECEDENCEGROUP = "source.lang.swift.ref.precedencegroup"

  /**
   * This is the only keyword kind. ItemPriorities tells keywords apart by the item's typeName
   * rather than by kind.
   */
  const val KEYWORD = "source.lang.swift.keyword"

  /**
   * PATTERN stands apart from the literals and is not in literalKinds, though ItemPriorities gives
   * it the same default priority as them.
   */
  const val PATTERN = "source.lang.swift.pattern"

  const val LITERAL_ARRAY = "source.lang.swift.literal.array"
  const val LITERAL_BOOLEAN = "source.lang.swift.literal.boolean"
  const val LITERAL_COLOR = "source.lang.swift.literal.color"
  const val LITERAL_IMAGE = "source.lang.swift.literal.image"
  const val LITERAL_DICTIONARY = "source.lang.swift.literal.dictionary"
  const val LITERAL_INTEGER = "source.lang.swift.literal.integer"
  const val LITERAL_NIL = "source.lang.swift.literal.nil"
  const val LITERAL_STRING = "source.lang.swift.literal.string"
  const val LITERAL_TUPLE = "source.lang.swift.literal.tuple"

  /**
   * The groupings below are read-only sets built with setOf, so a test such as kind in
   * operatorKinds is a set lookup rather than a chain of string comparisons.
   */
  val subscriptKinds = setOf(DECL_FUNCTION_SUBSCRIPT, REF_FUNCTION_SUBSCRIPT)
  val enumKinds = setOf(DECL_ENUMELEMENT, REF_ENUMELEMENT)
  /**
   * keywordKinds holds only KEYWORD, which gives callers the same set-style test for keywords as
   * for the other groups.
   */
  val keywordKinds = setOf(KEYWORD)
  /**
   * Lists all six operator kinds, covering the prefix, postfix and infix forms in both decl and
   * ref variants.
   */
  val operatorKinds = setOf(DECL_FUNCTION_OPERATOR_PREFIX,
                            DECL_FUNCTION_OPERATOR_POSTFIX,
                            DECL_FUNCTION_OPERATOR_INFIX,
                            REF_FUNCTION_OPERATOR_PREFIX,
                            REF_FUNCTION_OPERATOR_POSTFIX,
                            REF_FUNCTION_OPERATOR_INFIX)
  /**
   * Contains all nine literal constants and nothing else; PATTERN is not included.
   */
  val literalKinds = setOf(LITERAL_ARRAY, LITERAL_BOOLEAN, LITERAL_COLOR, LITERAL_IMAGE, LITERAL_DICTIONARY,
                           LITERAL_INTEGER, LITERAL_NIL, LITERAL_STRING, LITERAL_TUPLE)

  /**
   * Covers every local, global, class and instance variable kind in both decl and ref form, eight
   * entries in all.
   */
  val variableKinds = setOf(
    DECL_VAR_LOCAL, REF_VAR_LOCAL,
    DECL_VAR_GLOBAL, REF_VAR_GLOBAL,
    DECL_VAR_CLASS, REF_VAR_CLASS,
    DECL_VAR_INSTANCE, REF_VAR_INSTANCE
  )

  /**
   * Ten entries: constructors, destructors, instance and class methods, and free functions.
   * Subscript and operator kinds are left out and live in subscriptKinds and operatorKinds, so a
   * function test based on this set alone does not match them.
   */
  val functionKinds = setOf(
    DECL_FUNCTION_CONSTRUCTOR, REF_FUNCTION_CONSTRUCTOR,
    DECL_FUNCTION_DESTRUCTOR, REF_FUNCTION_DESTRUCTOR,
    DECL_FUNCTION_METHOD_INSTANCE, REF_FUNCTION_METHOD_INSTANCE,
    DECL_FUNCTION_METHOD_CLASS, REF_FUNCTION_METHOD_CLASS,
    DECL_FUNCTION_FREE, REF_FUNCTION_FREE
  )
}
