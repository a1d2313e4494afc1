// Stand-in for the C-family engine: an Objective-C property symbol with its attributes.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCPropertySymbol extends OCSymbol {
  enum PropertyAttribute {
    GETTER, SETTER, READONLY, READWRITE, ASSIGN, RETAIN, COPY, STRONG, WEAK, NONATOMIC, ATOMIC, NULLABLE, NONNULL, CLASS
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

  default boolean isStatic() {
    return getAttributeValue(PropertyAttribute.CLASS) != null;
  }
}
