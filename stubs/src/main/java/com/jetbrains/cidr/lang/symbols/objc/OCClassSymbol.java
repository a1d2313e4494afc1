// Stand-in for the C-family engine: an Objective-C class-like symbol (interface, protocol, category).
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCClassSymbol extends com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer<OCMemberSymbol> {
  /** The protocols the class conforms to, by name. */
  /** The members of the given kind with the name (a selector for methods), in the class and its categories. */
  default <T extends OCSymbol> boolean processMembersInAllCategories(String name, Class<T> kind,
                                                                     com.intellij.util.Processor<? super T> processor,
                                                                     com.intellij.openapi.project.Project project) {
    return processMembersInAllCategories(name, kind, processor);
  }

  default <T extends OCSymbol> boolean processMembersInAllCategories(String name, Class<T> kind,
                                                                     com.intellij.util.Processor<? super T> processor) {
    return processMembers(name, (OCMemberSymbol member) -> !kind.isInstance(member) || processor.process(kind.cast(member)));
  }

  /** The superclass as a type (a nameless type for a root class). */
  default com.jetbrains.cidr.lang.types.OCType getSuperType() {
    return new com.jetbrains.cidr.lang.types.OCObjectType("", null);
  }

  /** The superclass's name, from the superclass type; null for a root class. */
  default String getSuperClassName() {
    com.jetbrains.cidr.lang.types.OCType type = getSuperType();
    String name = type instanceof com.jetbrains.cidr.lang.types.OCObjectType ? ((com.jetbrains.cidr.lang.types.OCObjectType)type).getClassName() : null;
    return name == null || name.isEmpty() ? null : name;
  }

  default java.util.List<String> getProtocolNames() {
    return java.util.Collections.emptyList();
  }

  /** The name of the category for a category symbol (`@interface X (Name)`); null for a class or protocol. */
  default String getCategoryName() {
    return null;
  }

  /** Whether the class is the given class or inherits from it (by name, through the superclass chain). */
  default boolean isSubclass(OCClassSymbol other) {
    if (other == null || other.getName() == null) return false;
    if (other.getName().equals(getName())) return true;
    com.jetbrains.cidr.lang.types.OCType superType = getSuperType();
    while (superType instanceof com.jetbrains.cidr.lang.types.OCObjectType) {
      com.jetbrains.cidr.lang.types.OCObjectType objectType = (com.jetbrains.cidr.lang.types.OCObjectType)superType;
      if (other.getName().equals(objectType.getClassName())) return true;
      OCInterfaceSymbol superInterface = objectType.getInterface();
      superType = superInterface == null ? null : superInterface.getSuperType();
    }
    return false;
  }

  /** The main @implementation of the class, or null. */
  default OCImplementationSymbol getMainImplementation() {
    return null;
  }

  /** The class's type (its interface where the symbol is one). */
  default com.jetbrains.cidr.lang.types.OCObjectType getResolvedType(boolean ignoringImports) {
    return new com.jetbrains.cidr.lang.types.OCObjectType(getName(), this instanceof OCInterfaceSymbol ? (OCInterfaceSymbol)this : null);
  }

  /** The main @interface of the class (the class itself where it is one), or null. */
  default OCInterfaceSymbol getMainInterface(com.intellij.openapi.project.Project project) {
    return this instanceof OCInterfaceSymbol ? (OCInterfaceSymbol)this : null;
  }

  /** The main @implementation of the class in the project, or null. */
  default OCImplementationSymbol getMainImplementation(com.intellij.openapi.project.Project project) {
    return getMainImplementation();
  }

  /** Whether both stand for the same class (by name: an interface, its implementation and categories). */
  default boolean isSameClass(OCClassSymbol other) {
    return other != null && getName() != null && getName().equals(other.getName());
  }
}
