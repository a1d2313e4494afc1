// Stand-in for the C-family engine: a struct, union or C++ class type.
package com.jetbrains.cidr.lang.types;

public class OCStructType extends OCType {
  private final String myName;

  /** STRUCT, UNION or ENUM: what the name was declared with. */
  public com.jetbrains.cidr.lang.symbols.OCSymbolKind getKind() {
    if (mySymbol != null) return mySymbol.getKind();
    return com.jetbrains.cidr.lang.symbols.OCSymbolKind.STRUCT;
  }

  public OCStructType(String name) {
    myName = name;
  }

  private com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol mySymbol;

  /** The type of the struct symbol, named as it. */
  public OCStructType(com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol symbol) {
    this(symbol.getName());
    mySymbol = symbol;
  }

  /** The struct symbol of the type (null when built from a name only). */
  public com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol getSymbol() {
    return mySymbol;
  }

  /** The typedef naming an anonymous struct (typedef struct { } Name), or null. */
  public String getTypedefName() {
    return null;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitStructType(this);
  }

  /** The struct symbols the type stands for: its own. */
  public java.util.List<com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol> getStructs() {
    com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol symbol = getSymbol();
    return symbol == null ? java.util.Collections.emptyList() : java.util.List.of(symbol);
  }

  /** The fields (or enum constants) of the struct, in order. */
  public java.util.List<com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol> getFields() {
    java.util.List<com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol> result = new java.util.ArrayList<>();
    if (getSymbol() != null) {
      for (Object member : getSymbol().getMembers()) {
        if (member instanceof com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol) result.add((com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol)member);
      }
    }
    return result;
  }

  /** Plain old data; not told here (no C++ class analysis). */
  public boolean isPOD(boolean strict) {
    return false;
  }

  /** Has pure virtual functions; not told here (no C++ class analysis). */
  public boolean isAbstract(com.jetbrains.cidr.lang.symbols.OCResolveContext context) {
    return false;
  }
}
