/*
 * Classifies Swift declarations into kinds, each carrying a fixed importance order and an
 * access-control flag. Predicate methods group kinds into families such as local, callable,
 * operator and type-like. Localized descriptive text is looked up from a resource bundle. A static
 * block gives each constant its own single-element EnumSet once all constants exist. Description
 * lookup maps each kind to a plain or title-cased bundle key and falls back to the raw constant
 * name, with an error logged, when the switch has no case for a kind.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftLanguageBundle;

import java.util.EnumSet;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Each constant passes its importance order first (0 through 35, matching declaration order as
 * written) and then whether access control applies to it. Because the order is stored rather than
 * taken from ordinal(), reordering the constants does not change getOrder() results.
 */
public enum SwiftDeclarationKind {
  localVariable(0, false),
  localFunction(1, false),
  inlinedParameter(2, false),
  parameter(3, false),
  label(4, false),
  closure(5, false),

  field(6, true),
  method(7, true),
  globalFunction(8, true),
  globalVariable(9, true),
  enumCase(10, false),

  subscript(11, true),
  initializer(12, true),
  deinitializer(13, false),

  tupleTypeItem(14, false),
  argument(15, false),
  genericParameter(16, false),

  associatedType(17, false),
  typeAlias(18, true),

  enumDeclaration(19, true),
  classDeclaration(20, true),
  structDeclaration(21, true),
  protocolDeclaration(22, true),
  extensionDeclaration(23, true),

  prefixOperator(24, false),
  infixOperator(25, false),
  postfixOperator(26, false),

  prefixOperatorFunction(27, true),
  infixOperatorFunction(28, true),
  postfixOperatorFunction(29, true),
  importStatement(30, false),
  module(31, false),
  precedenceGroup(32, false),
  propertyDeclaration(33, true),
  dynamicCallable(34, true),
  /**
   * foreign and dynamicCallable have no case in the description switch, so they reach its default
   * branch.
   */
  foreign(35, false);

  /**
   * Maps an import modifier keyword to the kind it selects, so "func" gives globalFunction and
   * "typealias" gives typeAlias. Map.of builds an immutable map, and a keyword that is not listed,
   * such as "let", returns null from get.
   */
  public static final Map<String, SwiftDeclarationKind> IMPORT_MODIFIER_TO_SYMBOL_KIND_MAP = Map.of(
    "var", globalVariable,
    "func", globalFunction,
    "class", classDeclaration,
    "struct", structDeclaration,
    "enum", enumDeclaration,
    "protocol", protocolDeclaration,
    "typealias", typeAlias
  );

  private final int myOrder;
  private final boolean myIsAccessControlled;

  SwiftDeclarationKind(int importanceOrder, boolean isAccessControlled) {
    myOrder = importanceOrder;
    myIsAccessControlled = isAccessControlled;
  }

  public int getOrder() {
    return myOrder;
  }

  static {
    // Runs after every constant has been constructed, so it overwrites the null that each
    // constant's enumSet field initializer stored during construction. Code that runs earlier in
    // class initialization would see null from asEnumSet.
    for (SwiftDeclarationKind value : values()) {
      value.enumSet = EnumSet.of(value);
    }
  }

  public boolean isAccessControlled() {
    return myIsAccessControlled;
  }

  @NotNull
  public EnumSet<SwiftDeclarationKind> asEnumSet() {
    // Returns the same EnumSet instance on every call rather than a copy. A caller that adds to or
    // removes from it changes what every later caller sees.
    return enumSet;
  }

  /**
   * Protocols plus the implementation types. For example, extensionDeclaration gives true and
   * typeAlias gives false.
   */
  public boolean isDeclarationType() {
    return this == protocolDeclaration || isImplementationType();
  }

  /**
   * closure, although declared among the local-looking kinds at the top, is not counted here.
   */
  public boolean isLocal() {
    return this == localVariable || this == localFunction || this == parameter ||
           this == inlinedParameter || this == label;
  }

  public boolean isImplementationType() {
    return this == classDeclaration || this == structDeclaration ||
           this == enumDeclaration || this == extensionDeclaration;
  }

  public boolean isValueType() {
    return this == structDeclaration || this == enumDeclaration;
  }

  public boolean isGenericType() {
    return this == genericParameter || this == associatedType;
  }

  /**
   * Covers associatedType, typeAlias, genericParameter, classDeclaration, structDeclaration and
   * enumDeclaration. It does not cover protocolDeclaration or extensionDeclaration.
   */
  public boolean isAssociatedTypeImplementor() {
    return this == associatedType || this == typeAlias || this == genericParameter || this == classDeclaration ||
           this == structDeclaration || this == enumDeclaration;
  }

  public boolean isOperator() {
    return this == prefixOperator || this == infixOperator || this == postfixOperator;
  }

  public boolean isOperatorFunction() {
    return this == prefixOperatorFunction || this == infixOperatorFunction || this == postfixOperatorFunction;
  }

  public boolean isCallableMember() {
    return this == method || this == subscript || this == initializer;
  }

  /**
   * A superset of isCallableMember. It adds localFunction, globalFunction, dynamicCallable and the
   * three operator-function kinds, but not closure or deinitializer.
   */
  public boolean isCallable() {
    return this == method || this == subscript || this == initializer ||
           this == localFunction || this == globalFunction || this == dynamicCallable || isOperatorFunction();
  }

  public boolean canThrow() {
    // Every callable kind except subscript. For example, initializer gives true, subscript gives
    // false, and closure gives false because it is not callable at all.
    return this != subscript && isCallable();
  }

  /**
   * Returns descriptive text derived from DeclarationKind.
   *
   * @return Descriptive text describing kind of declaration.
   */
  @Contract(pure = true)
  @Nls
  public String getDescriptiveText() {
    // Delegates to the shared key lookup with lowercase keys.
    return getDescriptiveText(false);
  }

  /**
   * Returns descriptive text derived from DeclarationKind, title cased.
   *
   * @return Descriptive text describing kind of declaration.
   */
  @Contract(pure = true)
  @Nls
  public String getDescriptiveTextTitleCased() {
    // Same lookup, but picks the ".title.case" variant of each key.
    return getDescriptiveText(true);
  }

  @Contract(pure = true)
  @Nls
  private String getDescriptiveText(boolean isTitleCased) {
    @PropertyKey(resourceBundle = "messages.SwiftLanguageBundle")
    final String key;

    // Each case picks one of two bundle keys, with the title-cased key being the plain key plus
    // ".title.case". Several kinds share a key, so their text cannot be told apart.
    switch (this) {
      case enumDeclaration:
        key = isTitleCased ? "element.description.enum.title.case" : "element.description.enum";
        break;
      case classDeclaration:
        key = isTitleCased ? "element.description.class.title.case" : "element.description.class";
        break;
      case structDeclaration:
        key = isTitleCased ? "element.description.struct.title.case" : "element.description.struct";
        break;
      case protocolDeclaration:
        key = isTitleCased ? "element.description.protocol.title.case" : "element.description.protocol";
        break;
      case globalFunction:
        key = isTitleCased ? "element.description.global.function.title.case" : "element.description.global.function";
        break;
      case localFunction:
        key = isTitleCased ? "element.description.local.function.title.case" : "element.description.local.function";
        break;
      case localVariable:
        key = isTitleCased ? "element.description.local.variable.title.case" : "element.description.local.variable";
        break;
      case globalVariable:
        key = isTitleCased ? "element.description.global.variable.title.case" : "element.description.global.variable";
        break;
      case method:
        key = isTitleCased ? "element.description.method.title.case" : "element.description.method";
        break;
      // field has no key of its own and falls through to the property key.
      case field:
        // fallthrough
      case propertyDeclaration:
        key = isTitleCased ? "element.description.property.title.case" : "element.description.property";
        break;
      case inlinedParameter:
        key = isTitleCased ? "element.description.inlined.parameter.title.case" : "element.description.inlined.parameter";
        break;
      case parameter:
        key = isTitleCased ? "element.description.parameter.title.case" : "element.description.parameter";
        break;
      case label:
        key = isTitleCased ? "element.description.label.title.case" : "element.description.label";
        break;
      case closure:
        key = isTitleCased ? "element.description.closure.title.case" : "element.description.closure";
        break;
      case enumCase:
        key = isTitleCased ? "element.description.enum.case.title.case" : "element.description.enum.case";
        break;
      case subscript:
        key = isTitleCased ? "element.description.subscript.title.case" : "element.description.subscript";
        break;
      case initializer:
        key = isTitleCased ? "element.description.init.title.case" : "element.description.init";
        break;
      case deinitializer:
        key = isTitleCased ? "element.description.deinit.title.case" : "element.description.deinit";
        break;
      case tupleTypeItem:
        key = isTitleCased ? "element.description.tuple.type.item.title.case" : "element.description.tuple.type.item";
        break;
      case argument:
        key = isTitleCased ? "element.description.argument.title.case" : "element.description.argument";
        break;
      case genericParameter:
        key = isTitleCased ? "element.description.generic.parameter.title.case" : "element.description.generic.parameter";
        break;
      case associatedType:
        key = isTitleCased ? "element.description.associated.type.title.case" : "element.description.associated.type";
        break;
      case typeAlias:
        key = isTitleCased ? "element.description.type.alias.title.case" : "element.description.type.alias";
        break;
      case extensionDeclaration:
        key = isTitleCased ? "element.description.extension.title.case" : "element.description.extension";
        break;
      case importStatement:
        key = isTitleCased ? "element.description.import.statement.title.case" : "element.description.import.statement";
        break;
      case module:
        key = isTitleCased ? "element.description.module.title.case" : "element.description.module";
        break;
      // The three operator kinds fall through to a single shared operator key.
      case prefixOperator:
        // fallthrough
      case infixOperator:
        // fallthrough
      case postfixOperator:
        key = isTitleCased ? "element.description.operator.title.case" : "element.description.operator";
        break;
      // The three operator-function kinds fall through to a single shared key, separate from the
      // plain operator key.
      case prefixOperatorFunction:
        // fallthrough
      case infixOperatorFunction:
        // fallthrough
      case postfixOperatorFunction:
        key = isTitleCased ? "element.description.operator.function.title.case" : "element.description.operator.function";
        break;
      case precedenceGroup:
        key = isTitleCased ? "element.description.precedence.group.title.case" : "element.description.precedence.group";
        break;
      default:
        // Reached for dynamicCallable and foreign. It logs an error and returns name()
        // unlocalized, so for example the text for foreign is "foreign" whether or not title case
        // was asked for.
        OCLog.LOG.error("no descriptive text provided for kind: " + name());
        return name();
    }

    // The key is guaranteed to be assigned here, because every case that falls through to this
    // line sets it and the default branch returns early.
    return SwiftLanguageBundle.message(key);
  }

  /**
   * This instance initializer runs inside each constant's constructor, before the static block.
   * The static block later replaces the null with the constant's singleton set.
   */
  private EnumSet<SwiftDeclarationKind> enumSet = null;
}
