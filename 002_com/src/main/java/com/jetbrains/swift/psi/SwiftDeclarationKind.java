/*
 * Enumerates Swift declaration kinds, each carrying an integer order given to its constructor,
 * plus grouping predicates and display text. Here every constant's order equals its position, from
 * 0 for localVariable to 33 for propertyDeclaration. The predicates test fixed sets of constants,
 * and isDeclarationType builds on isImplementationType. getDescriptiveText maps kinds to lowercase
 * labels, with the three operator kinds and the three operator-function kinds each collapsed to
 * one label.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public enum SwiftDeclarationKind {
  localVariable(0),
  localFunction(1),
  inlinedParameter(2),
  parameter(3),
  label(4),
  closure(5),

  field(6),
  method(7),
  globalFunction(8),
  globalVariable(9),
  enumCase(10),
  subscript(11),
  initializer(12),
  deinitializer(13),
  tupleTypeItem(14),
  argument(15),

  genericParameter(16),
  associatedType(17),
  typeAlias(18),
  enumDeclaration(19),
  classDeclaration(20),
  structDeclaration(21),
  protocolDeclaration(22),
  extensionDeclaration(23),

  prefixOperator(24),
  infixOperator(25),
  postfixOperator(26),

  prefixOperatorFunction(27),
  infixOperatorFunction(28),
  postfixOperatorFunction(29),

  importStatement(30),
  module(31),
  precedenceGroup(32),
  propertyDeclaration(33)
  ;

  private final int myOrder;

  /**
   * The argument is stored unchanged and returned by getOrder, so moving a constant does not
   * change its order unless its argument is edited too.
   */
  private SwiftDeclarationKind(int importanceOrder) {
    myOrder = importanceOrder;
  }

  public int getOrder() {
    return myOrder;
  }

  /**
   * True for protocolDeclaration plus the four implementation kinds, five in all; typeAlias and
   * associatedType return false.
   */
  public boolean isDeclarationType()       { return this == protocolDeclaration || isImplementationType(); }

  /**
   * Five kinds count as local; closure, argument and all member and global kinds return false.
   */
  public boolean isLocal()      {
    return this == localVariable || this == localFunction || this == parameter || this == inlinedParameter || this == label;
  }

  public boolean isImplementationType() {
    return this == classDeclaration || this == structDeclaration || this == enumDeclaration || this == extensionDeclaration;
  }

  /**
   * All three operator-function kinds; the plain operator kinds return false.
   */
  public boolean isOperatorFunction() {
    return this == prefixOperatorFunction || this == infixOperatorFunction || this == postfixOperatorFunction;
  }

  public String getDescriptiveText() {
    return getDescriptiveText(this);
  }

  /**
   * Only method, subscript and initializer; globalFunction, localFunction and deinitializer return
   * false.
   */
  public boolean isCallable() {
    return this == method || this == subscript || this == initializer;
  }

  @Contract(pure=true)
  public static String getDescriptiveText(@NotNull SwiftDeclarationKind kind) {
    switch (kind) {
      case enumDeclaration:           return "enum";
      case classDeclaration:          return "class";
      case structDeclaration:         return "struct";
      case protocolDeclaration:       return "protocol";
      case globalFunction:            return "global function";
      case localFunction:             return "local function";
      case localVariable:             return "local variable";
      case globalVariable:            return "global variable";
      case method:                    return "method";
      case field:                     return "property";
      case inlinedParameter:          return "inlined parameter";
      case parameter:                 return "parameter";
      case label:                     return "label";
      case closure:                   return "closure";
      case enumCase:                  return "enum case";
      case subscript:                 return "subscript";
      case initializer:               return "initializer";
      case deinitializer:             return "deinitializer";
      case tupleTypeItem:             return "tuple item";
      case argument:                  return "argument";
      case genericParameter:          return "generic parameter";
      case associatedType:            return "associatedtype";
      case typeAlias:                 return "typealias";
      case extensionDeclaration:      return "extension";
      case importStatement:           return "import statement";
      case module:                    return "module";
      case prefixOperator:
      case infixOperator:
      case postfixOperator:           return "operator";
      case prefixOperatorFunction:
      case infixOperatorFunction:
      case postfixOperatorFunction:   return "operator function";

      // No case covers precedenceGroup or propertyDeclaration, so they land here and return the
      // constant name, for example "precedenceGroup".
      default: return kind.name();
    }
  }
}
