// Stand-in for the C-family engine: the kinds of its symbols.
package com.jetbrains.cidr.lang.symbols;

public enum OCSymbolKind {
  TYPEDEF, STRUCT, UNION, ENUM, ENUM_CONST, CLASS, FUNCTION_DECLARATION, FUNCTION_PREDECLARATION, GLOBAL_VARIABLE,
  LOCAL_VARIABLE, PARAMETER, FIELD, STRUCT_FIELD, GLOBAL_VARIABLE_PREDECLARATION, MACRO, NAMESPACE, INTERFACE, IMPLEMENTATION, PROTOCOL, CATEGORY, INSTANCE_METHOD,
  CLASS_METHOD, PROPERTY, INSTANCE_VARIABLE, TEMPLATE_TYPE_PARAMETER, GENERIC_PARAMETER, MODULE_IMPORT, FOREIGN_ELEMENT;

  /** A C++ constructor or destructor (no C++ member kinds are told apart here). */
  public boolean isConstructorOrDestructor() {
    return false;
  }
}
