// Stand-in for the C-family engine: a type whose real type is known only in a resolve context.
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.OCResolveContext;

public class OCDeferredType extends OCType {
  private final OCType myActualType;

  public OCDeferredType(OCType actualType) {
    myActualType = actualType;
  }

  public OCType getActualType() {
    return myActualType;
  }

  @Override
  public String getName() {
    return myActualType.getName();
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitDeferredType(this);
  }

  public OCType getActualType(OCResolveContext context) {
    return myActualType;
  }
}
