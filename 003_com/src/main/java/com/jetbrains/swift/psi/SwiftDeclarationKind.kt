/*
 * Classifies Swift declarations as enum constants, each carrying bundle keys for a lower-case and
 * a title-cased description and a flag saying whether access control applies. The companion object
 * groups the constants into fixed EnumSet categories, many built from earlier ones with the plus
 * and minus operators defined alongside, which clone rather than mutate their operands. Checks
 * such as isCallable test membership in these sets. Each constant also caches a singleton set of
 * itself, and import keywords are mapped to kinds. Text lookup goes through describe, which falls
 * back to the constant name when a key is absent.
 */
package com.jetbrains.swift.psi

import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftLanguageBundle
import kotlin.jvm.JvmField
import org.jetbrains.annotations.Nls
import java.util.EnumSet

/**
 * Declaration order matters, because order mirrors ordinal: inserting or moving a constant shifts
 * the order of every constant after it.
 */
enum class SwiftDeclarationKind (
  private val key: String?,
  private val titleCasedKey: String?,
  val isAccessControlled: Boolean,
) {
  module("element.description.module", "element.description.module.title.case", false),
  importStatement("element.description.import.statement", "element.description.import.statement.title.case", false),

  classDeclaration("element.description.class", "element.description.class.title.case", true),
  actorDeclaration("element.description.actor", "element.description.actor.title.case", true),
  enumDeclaration("element.description.enum", "element.description.enum.title.case", true),
  structDeclaration("element.description.struct", "element.description.struct.title.case", true),
  protocolDeclaration("element.description.protocol", "element.description.protocol.title.case", true),
  extensionDeclaration("element.description.extension", "element.description.extension.title.case", true),

  precedenceGroup("element.description.precedence.group", "element.description.precedence.group.title.case", false),
  /**
   * The three operator kinds share one title-case key, so their title-cased text is identical and
   * only the lower-case text tells them apart.
   */
  prefixOperator("element.description.operator.prefix", "element.description.operator.title.case", false),  // TODO: Pick out correct title case keys
  infixOperator("element.description.operator.infix", "element.description.operator.title.case", false),
  postfixOperator("element.description.operator.postfix", "element.description.operator.title.case", false),

  genericParameter("element.description.generic.parameter", "element.description.generic.parameter.title.case", false),
  associatedType("element.description.associated.type", "element.description.associated.type.title.case", false),
  typeAlias("element.description.type.alias", "element.description.type.alias.title.case", true),

  globalFunction("element.description.global.function", "element.description.global.function.title.case", true),
  localFunction("element.description.local.function", "element.description.local.function.title.case", false),
  method("element.description.method", "element.description.method.title.case", true),

  /**
   * All three operator-function kinds share both keys, so their descriptions are identical and
   * code that must distinguish them has to compare the constants themselves.
   */
  prefixOperatorFunction("element.description.operator.function", "element.description.operator.function.title.case", true),
  infixOperatorFunction("element.description.operator.function", "element.description.operator.function.title.case", true),
  postfixOperatorFunction("element.description.operator.function", "element.description.operator.function.title.case", true),

  enumCase("element.description.enum.case", "element.description.enum.case.title.case", false),
  subscript("element.description.subscript", "element.description.subscript.title.case", true),
  initializer("element.description.init", "element.description.init.title.case", true),
  deinitializer("element.description.deinit", "element.description.deinit.title.case", false),  // Not access controlled

  globalVariable("element.description.global.variable", "element.description.global.variable.title.case", true),
  localVariable("element.description.local.variable", "element.description.local.variable.title.case", false),  // Not access controlled
  property("element.description.property", "element.description.property.title.case", true),

  inlinedParameter("element.description.inlined.parameter", "element.description.inlined.parameter.title.case", false),
  parameter("element.description.parameter", "element.description.parameter.title.case", false),
  label("element.description.label", "element.description.label.title.case", false),
  argument("element.description.argument", "element.description.argument.title.case", false),
  closure("element.description.closure", "element.description.closure.title.case", false),
  tupleTypeItem("element.description.tuple.type.item", "element.description.tuple.type.item.title.case", false),

  /**
   * These three constants have null keys, so descriptiveText logs an assertion and returns the
   * constant name, for example "dynamicCallable".
   */
  propertyDeclaration(null, null, true),

  dynamicCallable(null, null, true),

  // kind not related to Swift, e.g. item from ObjC
  foreign(null, null, false);

  companion object {
    // each kind caches its own singleton set once all constants exist
    init {
      // The loop runs only after every constant has been constructed, which is why enumSet is
      // lateinit rather than set in the constructor; reading it before this point throws
      // UninitializedPropertyAccessException.
      for (value in values()) {
        value.enumSet = EnumSet.of(value)
      }
    }

    @JvmField val ALL: EnumSet<SwiftDeclarationKind> = EnumSet.allOf(SwiftDeclarationKind::class.java)
    @JvmField val NONE: EnumSet<SwiftDeclarationKind> = EnumSet.noneOf(SwiftDeclarationKind::class.java)

    @JvmField val GENERICS: EnumSet<SwiftDeclarationKind> = EnumSet.of(genericParameter, associatedType)
    /**
     * Companion vals initialize top to bottom, so a derived set must be declared after the sets it
     * combines. With GENERICS added, TYPES holds eight kinds: class, actor, enum, protocol,
     * struct, typeAlias, genericParameter and associatedType.
     */
    @JvmField val TYPES: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(classDeclaration, actorDeclaration, enumDeclaration, protocolDeclaration, structDeclaration, typeAlias) + GENERICS

    /** types with value semantics */
    @JvmField val VALUE_TYPES: EnumSet<SwiftDeclarationKind> = EnumSet.of(structDeclaration, enumDeclaration)

    @JvmField val IMPLEMENTATION_TYPES: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(classDeclaration, actorDeclaration, structDeclaration, enumDeclaration, extensionDeclaration)
    @JvmField val DECLARATION_TYPES: EnumSet<SwiftDeclarationKind> =
      IMPLEMENTATION_TYPES + protocolDeclaration

    @JvmField val TYPE_WITH_STORED_PROPERTIES: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(structDeclaration, classDeclaration, actorDeclaration)
    @JvmField val TYPE_WITH_STORED_STATIC_PROPERTIES: EnumSet<SwiftDeclarationKind> =
      TYPE_WITH_STORED_PROPERTIES + enumDeclaration

    @JvmField val PROTOCOL_OR_EXTENSION: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(extensionDeclaration, protocolDeclaration)

    /** locals mean locals in their scope-respecting interpretation */
    @JvmField val LOCALS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(localVariable, localFunction, parameter, inlinedParameter, label)

    /**
     * Example: the 5 LOCALS plus the 8 TYPES, minus the 2 generics, leave 11 kinds, so a class or
     * typealias can count as local but a generic parameter cannot.
     */
    @JvmField val POSSIBLE_LOCALS: EnumSet<SwiftDeclarationKind> =
      (LOCALS + TYPES) - GENERICS

    @JvmField val OPERATORS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(prefixOperator, infixOperator, postfixOperator)
    @JvmField val OPERATOR_FUNCTIONS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(prefixOperatorFunction, infixOperatorFunction, postfixOperatorFunction)

    @JvmField val FUNCTIONS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(method, globalFunction, localFunction)
    @JvmField val CALLABLE_MEMBERS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(method, subscript, initializer, dynamicCallable)
    /**
     * Only genericParameter and protocolDeclaration are removed, so associatedType stays. The
     * result has 15 kinds: 4 callable members, 3 operator functions, property, enumCase, and the
     * class, actor, enum, struct, typeAlias and associatedType kinds.
     */
    @JvmField val NAMED_MEMBERS: EnumSet<SwiftDeclarationKind> =
      (CALLABLE_MEMBERS + OPERATOR_FUNCTIONS + EnumSet.of(property, enumCase) + TYPES) - genericParameter - protocolDeclaration
    /**
     * This gives 10 kinds: 3 operator functions, 4 callable members and 3 plain functions.
     */
    @JvmField val CALLABLES: EnumSet<SwiftDeclarationKind> =
      OPERATOR_FUNCTIONS + CALLABLE_MEMBERS + FUNCTIONS
    /**
     * typeAlias is not added a second time because sets hold no duplicates, so the result has 10
     * kinds: the 6 declaration types plus 4 globals.
     */
    @JvmField val TOP_LEVEL_CHAR_NAMED_ELEMENTS: EnumSet<SwiftDeclarationKind> =
      DECLARATION_TYPES + EnumSet.of(globalFunction, globalVariable, typeAlias, precedenceGroup)
    @JvmField val ASSOCIATED_TYPE_IMPLEMENTORS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(typeAlias, classDeclaration, structDeclaration, enumDeclaration, actorDeclaration)
    @JvmField val ASSOCIATED_TYPE_INHERITORS: EnumSet<SwiftDeclarationKind> =
      ASSOCIATED_TYPE_IMPLEMENTORS + associatedType

    @JvmField val STATIC_PROPERTY_INHERITORS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(property, enumCase)
    @JvmField val STATIC_METHOD_INHERITORS: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(method, enumCase)

    @JvmField val WRAPPABLE_VARIABLES: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(property, localVariable)

    @JvmField val IMPLICITLY_QUALIFIABLE: EnumSet<SwiftDeclarationKind> =
      EnumSet.of(method, globalFunction, localFunction, property, enumCase) // In case of enum name

    /**
     * The result has 9 kinds, since subscript is the only kind dropped from CALLABLES.
     */
    @JvmField val WITH_ASYNC_THROWS_CLAUSE: EnumSet<SwiftDeclarationKind> = (CALLABLES - subscript)

    /**
     * Both "var" and "let" map to globalVariable, so the nine keywords give eight distinct kinds.
     * Lookups need the exact keyword string.
     */
    @JvmField val IMPORT_MODIFIER_TO_SYMBOL_KIND_MAP: Map<String, SwiftDeclarationKind> =
      mapOf(
        "var" to globalVariable, "let" to globalVariable, "func" to globalFunction, "class" to classDeclaration, "actor" to actorDeclaration,
        "struct" to structDeclaration, "enum" to enumDeclaration, "protocol" to protocolDeclaration, "typealias" to typeAlias
      )

    /**
     * EnumSet.copyOf fails on an empty collection that is not an EnumSet. Here the map always
     * supplies values, which collapse to eight kinds, and adding module gives nine.
     */
    @JvmField val IMPORTABLE: EnumSet<SwiftDeclarationKind> =
      EnumSet.copyOf(IMPORT_MODIFIER_TO_SYMBOL_KIND_MAP.values) + module
  }

  /**
   * Computed once per constant from ordinal, so its value follows declaration order.
   */
  val order: Int = ordinal

  private lateinit var enumSet: EnumSet<SwiftDeclarationKind>

  /**
   * Returns the cached set itself, not a copy, so any change a caller makes is seen by every later
   * caller of this kind.
   */
  fun asEnumSet(): EnumSet<SwiftDeclarationKind> = enumSet

  /**
   * Membership in DECLARATION_TYPES: the five implementation kinds plus protocolDeclaration.
   */
  fun isDeclarationType(): Boolean = this in DECLARATION_TYPES

  fun isLocal(): Boolean = this in LOCALS

  val isImplementationType: Boolean get() = this in IMPLEMENTATION_TYPES

  fun isOperatorFunction(): Boolean = this in OPERATOR_FUNCTIONS

  /** Methods, subscripts, initializers, dynamic-callable members, functions and operator functions (not deinitializers). */
  fun isCallable(): Boolean = this in CALLABLES

  val descriptiveText: @Nls String
    get() = describe(key)

  val descriptiveTextTitleCased: @Nls String
    get() = describe(titleCasedKey)

  /**
   * When key is null, this logs an assertion and returns name instead of a bundle message. Only a
   * non-null key reaches SwiftLanguageBundle.message.
   */
  private fun describe(key: String?): @Nls String {
    OCLog.LOG.assertTrue(key != null, "no descriptive text provided for kind: $name")
    return SwiftLanguageBundle.message(key ?: return name)
  }
}
