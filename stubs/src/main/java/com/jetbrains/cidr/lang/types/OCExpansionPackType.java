// Stand-in for the C-family engine: a C++ pack expansion.
package com.jetbrains.cidr.lang.types;

public class OCExpansionPackType extends OCType {
  private final OCType myPatternType;

  public OCExpansionPackType(OCType patternType) {
    myPatternType = patternType;
  }

  public OCType getPatternType() {
    return myPatternType;
  }

  @Override
  public String getName() {
    return myPatternType.getName() + "...";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitExpansionPackType(this);
  }
}
