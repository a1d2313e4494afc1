// Stand-in for the C-family engine: the Objective-C id type with the protocols it conforms to.
package com.jetbrains.cidr.lang.types;

public class OCIdType extends OCType {
  private final java.util.List<com.jetbrains.cidr.lang.symbols.OCSymbol> myAllProtocols;

  public OCIdType(java.util.List<com.jetbrains.cidr.lang.symbols.OCSymbol> allProtocols) {
    myAllProtocols = allProtocols;
  }

  /** The plain id (an object pointer with no protocols). */
  public static OCIdType pointerToID() {
    return new OCIdType(java.util.Collections.emptyList());
  }

  public java.util.List<com.jetbrains.cidr.lang.symbols.OCSymbol> getAllProtocols() {
    return myAllProtocols;
  }

  /** The protocols written on the id type itself (id<P, Q>); here all its protocols. */
  public java.util.List<com.jetbrains.cidr.lang.symbols.OCSymbol> getAugmentedProtocols() {
    return myAllProtocols;
  }

  @Override
  public String getName() {
    return "id";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitIdType(this);
  }
}
