// Stand-in for the C-family engine: an Objective-C property symbol with its attributes.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCPropertySymbol extends OCMemberSymbol {
  /** An attribute of @property(...): a flag (readonly, class, ...) or one with a value (getter=, setter=). */
  interface PropertyAttribute {
    ValueAttribute GETTER = ValueAttribute.GETTER;
    ValueAttribute SETTER = ValueAttribute.SETTER;
    FlagAttribute READONLY = FlagAttribute.READONLY;
    FlagAttribute READWRITE = FlagAttribute.READWRITE;
    FlagAttribute ASSIGN = FlagAttribute.ASSIGN;
    FlagAttribute RETAIN = FlagAttribute.RETAIN;
    FlagAttribute COPY = FlagAttribute.COPY;
    FlagAttribute STRONG = FlagAttribute.STRONG;
    FlagAttribute WEAK = FlagAttribute.WEAK;
    FlagAttribute NONATOMIC = FlagAttribute.NONATOMIC;
    FlagAttribute ATOMIC = FlagAttribute.ATOMIC;
    FlagAttribute NULLABLE = FlagAttribute.NULLABLE;
    FlagAttribute NONNULL = FlagAttribute.NONNULL;
    FlagAttribute CLASS = FlagAttribute.CLASS;
  }

  enum FlagAttribute implements PropertyAttribute {
    READONLY, READWRITE, ASSIGN, RETAIN, COPY, STRONG, WEAK, NONATOMIC, ATOMIC, NULLABLE, NONNULL, CLASS
  }

  enum ValueAttribute implements PropertyAttribute {
    GETTER, SETTER
  }

  <T> T getAttributeValue(PropertyAttribute attribute);

  /** The getter's selector: the getter= attribute, else the property name. */
  default String getGetterName() {
    Object getter = getAttributeValue(PropertyAttribute.GETTER);
    return getter != null ? getter.toString() : getName();
  }

  /** The setter's selector: the setter= attribute, else setName: from the property name. */
  default String getSetterName() {
    Object setter = getAttributeValue(PropertyAttribute.SETTER);
    if (setter != null) return setter.toString();
    String name = getName();
    return name == null || name.isEmpty() ? name : "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + ":";
  }

  /**
   * Hands the property's accessor methods (the methods of its class named as its getter and setter) to the processor;
   * false when the processor stopped.
   */
  default boolean processAccessorMethods(com.intellij.util.Processor<? super OCMethodSymbol> processor, boolean withImplementations,
                                         com.intellij.openapi.project.Project project) {
    OCClassSymbol owner = getParent();
    if (owner == null) return true;
    for (String name : java.util.Arrays.asList(getGetterName(), getSetterName())) {
      if (name != null && !owner.processMembers(name, OCMethodSymbol.class, processor)) return false;
    }
    return true;
  }

  default boolean isStatic() {
    return getAttributeValue(PropertyAttribute.CLASS) != null;
  }

  /** The property's type resolved in the context, or null where it has none. */
  default com.jetbrains.cidr.lang.types.OCType getResolvedType(com.jetbrains.cidr.lang.symbols.OCResolveContext context) {
    com.jetbrains.cidr.lang.types.OCType type = getType();
    return type == null ? null : type.resolve(context);
  }
}
