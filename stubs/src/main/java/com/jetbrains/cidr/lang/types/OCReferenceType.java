// Stand-in for the C-family engine: a type named through a reference (a typedef, tag or class name).
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.OCResolveContext;

public class OCReferenceType extends OCType {
  private final com.jetbrains.cidr.lang.symbols.OCSymbolReference myReference;

  public OCReferenceType(com.jetbrains.cidr.lang.symbols.OCSymbolReference reference) {
    myReference = reference;
  }

  /** A reference type for a name written in the text, with the protocols qualifying it (id<P>). */
  public static OCReferenceType fromText(String name, String... protocolNames) {
    OCReferenceType result = new OCReferenceType(com.jetbrains.cidr.lang.symbols.OCSymbolReference.getGlobalReference(
        com.jetbrains.cidr.lang.symbols.OCQualifiedName.with(name), null, null, -1));
    result.myProtocolNames = protocolNames;
    return result;
  }

  private String[] myProtocolNames = new String[0];

  /** The protocol names qualifying the reference (id<P, Q>). */
  public String[] getProtocolNames() {
    return myProtocolNames;
  }

  public com.jetbrains.cidr.lang.symbols.OCSymbolReference getReference() {
    return myReference;
  }

  @Override
  public String getName() {
    return myReference.getName();
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitReferenceType(this);
  }

  /** The referenced type: the type of the one symbol the reference resolves to, else this type itself. */
  @Override
  public OCType resolve(OCResolveContext context) {
    java.util.List<com.jetbrains.cidr.lang.symbols.OCSymbol> symbols = myReference.resolveToSymbols(context);
    if (symbols.size() == 1 && symbols.get(0).getType() != null) return symbols.get(0).getType().resolve(context);
    return this;
  }

  /** A reference to the name as written at the place. */
  public OCReferenceType(com.jetbrains.cidr.lang.symbols.OCQualifiedName name, java.util.List<OCType> arguments, com.intellij.psi.PsiElement place, Object namespace) {
    this(com.jetbrains.cidr.lang.symbols.OCSymbolReference.getGlobalReference(name, namespace,
         place != null && place.getContainingFile() != null ? place.getContainingFile().getVirtualFile() : null,
         place != null ? place.getTextOffset() : -1));
  }
}
