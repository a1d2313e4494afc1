// Stand-in for the C-family engine: a floating-point type.
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor;

public class OCRealType extends OCNumericType {
  public static final OCRealType FLOAT = new OCRealType("float");
  public static final OCRealType DOUBLE = new OCRealType("double");
  public static final OCRealType LONG_DOUBLE = new OCRealType("long double");

  private final String myName;

  public OCRealType(String name) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public boolean equals(OCType other, OCResolveContext context) {
    return other instanceof OCRealType && ((OCRealType)other).myName.equals(myName);
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitRealType(this);
  }
}
