// Stand-in for the C-family engine: an Objective-C method, with the parts of its selector.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.Collections;
import java.util.List;

public interface OCMethodSymbol extends OCMemberSymbol {
  default List<SelectorPartSymbol> getSelectors() {
    return Collections.emptyList();
  }

  default OCType getReturnType(com.intellij.openapi.project.Project project) {
    return getType();
  }

  /** The parameters of the selector parts, in order. */
  default List<OCDeclaratorSymbol> getParameterSymbols() {
    List<OCDeclaratorSymbol> result = new java.util.ArrayList<>();
    for (SelectorPartSymbol part : getSelectors()) {
      if (part.getParameter() != null) result.add(part.getParameter());
    }
    return result;
  }

  /** An initializer: an instance method of the init family (init, initWithFrame:, ...). */
  default boolean isConstructorMethod() {
    String name = getName();
    return !isStatic() && name != null && name.startsWith("init") && (name.length() == 4 || !Character.isLowerCase(name.charAt(4)));
  }

  /** The property the method is the getter or setter of, or null for a method declared as such. */
  default OCPropertySymbol getGeneratedFromProperty() {
    return null;
  }

  /** An @optional method of a protocol. */
  default boolean isOptional() {
    return false;
  }

  /** The symbol this method was made from (a protocol method adopted by a class, the property of an accessor), or null. */
  default com.jetbrains.cidr.lang.symbols.OCSymbol getOriginalSymbol() {
    return null;
  }

  default boolean isVararg() {
    return false;
  }

  /** One part of a selector, as initWithFrame:, with the parameter it takes (null for a part without one). */
  interface SelectorPartSymbol {
    String getSelectorName();

    OCDeclaratorSymbol getParameter();
  }

  @Override
  default OCMethodSymbol getDefinitionSymbol() {
    return this;
  }

  /** The method's signature: + or - and the selector, e.g. "-setValue:forKey:". */
  default String getSignature() {
    return (isStatic() ? "+" : "-") + getName();
  }
}
