/*
 * Maps the kind strings found on completion items onto a fixed set of constants, so callers can
 * classify a symbol by category instead of comparing strings. Each constant carries its exact key,
 * and a companion map built from all values turns a key back into its constant, with UNKNOWN for
 * anything unmatched. The is... properties test membership in companion EnumSets. A new constant
 * therefore has no category until it is also added to the matching sets, and all its predicates
 * stay false until then.
 */
package com.jetbrains.swift.sourcekitd

import java.util.EnumSet

/**
 * key is the exact string matched by valueFor(String). Keys must stay distinct, because
 * associateBy keeps only the last constant for a repeated key.
 */
enum class SourceKitSymbolKind(val key: String) {
  DECL_VAR_LOCAL("source.lang.swift.decl.var.local"),
  REF_VAR_LOCAL("source.lang.swift.ref.var.local"),
  DECL_VAR_GLOBAL("source.lang.swift.decl.var.global"),
  REF_VAR_GLOBAL("source.lang.swift.ref.var.global"),
  DECL_VAR_INSTANCE("source.lang.swift.decl.var.instance"),
  REF_VAR_INSTANCE("source.lang.swift.ref.var.instance"),
  DECL_VAR_CLASS("source.lang.swift.decl.var.class"),
  REF_VAR_CLASS("source.lang.swift.ref.var.class"),
  DECL_CLASS("source.lang.swift.decl.class"),
  REF_CLASS("source.lang.swift.ref.class"),
  DECL_STRUCT("source.lang.swift.decl.struct"),
  REF_STRUCT("source.lang.swift.ref.struct"),
  DECL_ENUM("source.lang.swift.decl.enum"),
  REF_ENUM("source.lang.swift.ref.enum"),
  DECL_PROTOCOL("source.lang.swift.decl.protocol"),
  REF_PROTOCOL("source.lang.swift.ref.protocol"),
  DECL_MODULE("source.lang.swift.decl.module"),
  DECL_ASSOCIATEDTYPE("source.lang.swift.decl.associatedtype"),
  REF_ASSOCIATEDTYPE("source.lang.swift.ref.associatedtype"),
  DECL_TYPEALIAS("source.lang.swift.decl.typealias"),
  REF_TYPEALIAS("source.lang.swift.ref.typealias"),
  DECL_GENERIC_TYPE_PARAM("source.lang.swift.decl.generic_type_param"),
  REF_GENERIC_TYPE_PARAM("source.lang.swift.ref.generic_type_param"),
  DECL_ENUMELEMENT("source.lang.swift.decl.enumelement"),
  REF_ENUMELEMENT("source.lang.swift.ref.enumelement"),
  DECL_FUNCTION_CONSTRUCTOR("source.lang.swift.decl.function.constructor"),
  REF_FUNCTION_CONSTRUCTOR("source.lang.swift.ref.function.constructor"),
  DECL_FUNCTION_DESTRUCTOR("source.lang.swift.decl.function.destructor"),
  REF_FUNCTION_DESTRUCTOR("source.lang.swift.ref.function.destructor"),
  DECL_FUNCTION_SUBSCRIPT("source.lang.swift.decl.function.subscript"),
  REF_FUNCTION_SUBSCRIPT("source.lang.swift.ref.function.subscript"),
  DECL_FUNCTION_METHOD_INSTANCE("source.lang.swift.decl.function.method.instance"),
  REF_FUNCTION_METHOD_INSTANCE("source.lang.swift.ref.function.method.instance"),
  DECL_FUNCTION_METHOD_CLASS("source.lang.swift.decl.function.method.class"),
  REF_FUNCTION_METHOD_CLASS("source.lang.swift.ref.function.method.class"),
  DECL_FUNCTION_OPERATOR_PREFIX("source.lang.swift.decl.function.operator.prefix"),
  DECL_FUNCTION_OPERATOR_POSTFIX("source.lang.swift.decl.function.operator.postfix"),
  DECL_FUNCTION_OPERATOR_INFIX("source.lang.swift.decl.function.operator.infix"),
  REF_FUNCTION_OPERATOR_PREFIX("source.lang.swift.ref.function.operator.prefix"),
  REF_FUNCTION_OPERATOR_POSTFIX("source.lang.swift.ref.function.operator.postfix"),
  REF_FUNCTION_OPERATOR_INFIX("source.lang.swift.ref.function.operator.infix"),
  DECL_FUNCTION_FREE("source.lang.swift.decl.function.free"),
  REF_FUNCTION_FREE("source.lang.swift.ref.function.free"),
  DECL_PRECEDENCEGROUP("source.lang.swift.decl.precedencegroup"),
  REF_PRECEDENCEGROUP("source.lang.swift.ref.precedencegroup"),
  KEYWORD("source.lang.swift.keyword"),
  PATTERN("source.lang.swift.pattern"),
  LITERAL_ARRAY("source.lang.swift.literal.array"),
  LITERAL_BOOLEAN("source.lang.swift.literal.boolean"),
  LITERAL_COLOR("source.lang.swift.literal.color"),
  LITERAL_IMAGE("source.lang.swift.literal.image"),
  LITERAL_DICTIONARY("source.lang.swift.literal.dictionary"),
  LITERAL_INTEGER("source.lang.swift.literal.integer"),
  LITERAL_NIL("source.lang.swift.literal.nil"),
  LITERAL_STRING("source.lang.swift.literal.string"),
  LITERAL_TUPLE("source.lang.swift.literal.tuple"),
  /**
   * UNKNOWN is the fallback both valueFor overloads return when an item has no kind or its kind
   * matches no key.
   */
  UNKNOWN("");

  /**
   * Each predicate is a membership test on one companion set, except isPattern, which compares
   * against PATTERN directly.
   */
  val isOperator: Boolean get() = operatorKinds.contains(this)
  val isSubscript: Boolean get() = subscriptKinds.contains(this)
  val isFunction: Boolean get() = functionKinds.contains(this)
  val isPattern: Boolean get() = this == PATTERN
  val isVariable: Boolean get() = variableKinds.contains(this)
  val isLiteral: Boolean get() = literalKinds.contains(this)
  val isKeyword: Boolean get() = keywordKinds.contains(this)
  val isFunctionConstructor: Boolean get() = functionConstructorKinds.contains(this)
  /**
   * Only class, struct and typealias kinds, both declarations and references, report true. Enum
   * and protocol kinds report false.
   */
  val mayHaveConstructor: Boolean get() = declarationWithConstructorKinds.contains(this)

  companion object {
    // Built once from every constant. A lookup here is an exact, case-sensitive string match.
    private val stringToValue: Map<String, SourceKitSymbolKind> =
      values().associateBy { it.key }

    // Subscript kinds belong only to this set, so DECL_FUNCTION_SUBSCRIPT has isSubscript true but
    // isFunction false.
    val subscriptKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(DECL_FUNCTION_SUBSCRIPT, REF_FUNCTION_SUBSCRIPT)

    val keywordKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(KEYWORD)

    // Operator kinds are kept out of functionKinds, so isFunction is false for every operator
    // kind.
    val operatorKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(
        DECL_FUNCTION_OPERATOR_PREFIX,
        DECL_FUNCTION_OPERATOR_POSTFIX,
        DECL_FUNCTION_OPERATOR_INFIX,
        REF_FUNCTION_OPERATOR_PREFIX,
        REF_FUNCTION_OPERATOR_POSTFIX,
        REF_FUNCTION_OPERATOR_INFIX
      )

    val literalKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(
        LITERAL_ARRAY,
        LITERAL_BOOLEAN,
        LITERAL_COLOR,
        LITERAL_IMAGE,
        LITERAL_DICTIONARY,
        LITERAL_INTEGER,
        LITERAL_NIL,
        LITERAL_STRING,
        LITERAL_TUPLE
      )

    val variableKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(
        DECL_VAR_LOCAL,
        REF_VAR_LOCAL,
        DECL_VAR_GLOBAL,
        REF_VAR_GLOBAL,
        DECL_VAR_CLASS,
        REF_VAR_CLASS,
        DECL_VAR_INSTANCE,
        REF_VAR_INSTANCE
      )

    // Covers constructors, destructors, instance and class methods, and free functions, each in
    // declaration and reference form. Subscripts, operators and precedence groups are excluded.
    val functionKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(
        DECL_FUNCTION_CONSTRUCTOR,
        REF_FUNCTION_CONSTRUCTOR,
        DECL_FUNCTION_DESTRUCTOR,
        REF_FUNCTION_DESTRUCTOR,
        DECL_FUNCTION_METHOD_INSTANCE,
        REF_FUNCTION_METHOD_INSTANCE,
        DECL_FUNCTION_METHOD_CLASS,
        REF_FUNCTION_METHOD_CLASS,
        DECL_FUNCTION_FREE,
        REF_FUNCTION_FREE
      )

    // These two kinds also appear in functionKinds, so a constructor kind reports both isFunction
    // and isFunctionConstructor.
    val functionConstructorKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(
        DECL_FUNCTION_CONSTRUCTOR,
        REF_FUNCTION_CONSTRUCTOR
      )

    val declarationWithConstructorKinds: EnumSet<SourceKitSymbolKind> =
      EnumSet.of(
        DECL_CLASS, REF_CLASS,
        DECL_STRUCT, REF_STRUCT,
        DECL_TYPEALIAS, REF_TYPEALIAS
      )

    // hasKind is checked first, so an item with no kind set yields UNKNOWN before any key lookup
    // happens.
    fun valueFor(item: Completion.CompletionItem): SourceKitSymbolKind {
      return if (item.hasKind()) valueFor(item.kind) else UNKNOWN
    }

    // For example, "source.lang.swift.ref.struct" gives REF_STRUCT, while any string that is not
    // exactly one of the keys, including one in different case, gives UNKNOWN.
    fun valueFor(string: String): SourceKitSymbolKind {
      return stringToValue.getOrDefault(string, UNKNOWN)
    }
  }
}
