/*
 * Represents a Swift enum declaration as an Objective-C typedef symbol, so the C-family symbol
 * machinery can see it while navigation still points back to Swift. The public constructor fixes
 * the symbol kind to TYPEDEF and fills the remaining base-class arguments with nulls, an empty
 * list and zeros. Type substitution goes through cloneWithSubstitution, which keeps the subclass,
 * so the PSI class and the language survive substitution.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.cidr.lang.symbols.ComplexTextRange;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbolImpl;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftEnumTypedefSymbol extends OCDeclaratorSymbolImpl implements OCSwiftSymbol {

  @Deprecated
  public OCSwiftEnumTypedefSymbol() {
  } // Make persister happy

  public OCSwiftEnumTypedefSymbol(VirtualFile file,
                                  long startOffset,
                                  @NotNull OCQualifiedName name,
                                  @NotNull List<String> attrList,
                                  @NotNull OCType type,
                                  @Nullable ComplexTextRange scopeRange) {
    // Only the file, offset, name, attributes, type and scope range vary between instances. Every
    // other base argument is fixed here, including the TYPEDEF kind.
    super(file, startOffset, null, name, attrList, type, OCSymbolKind.TYPEDEF, null, Collections.emptyList(), null, 0, 0, scopeRange, null);
  }

  //Create the same symbol but with substitution
  private OCSwiftEnumTypedefSymbol(@NotNull OCSwiftEnumTypedefSymbol origin,
                                   @NotNull OCTypeSubstitution substitution,
                                   @Nullable OCSymbolWithQualifiedName parent) {
    super(origin, substitution, parent);
  }

  @NotNull
  @Override
  public OCSwiftEnumTypedefSymbol cloneWithSubstitution(@NotNull OCTypeSubstitution substitution,
                                                        @Nullable OCSymbolWithQualifiedName parent) {
    // Building through the private copy constructor keeps the result an OCSwiftEnumTypedefSymbol.
    // That way getPsiElementClass and getLanguage still answer for Swift after substitution.
    return new OCSwiftEnumTypedefSymbol(this, substitution, parent);
  }

  @NotNull
  @Override
  public Class<? extends PsiNameIdentifierOwner> getPsiElementClass() {
    return SwiftEnumDeclaration.class;
  }

  @NotNull
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }
}
