/*
 * Represents one Swift enum case as an Objective-C/C++ declarator of kind ENUM_CONST. The public
 * constructor fixes most declarator fields. cloneWithSubstitution produces copies that keep the
 * Swift language and the SwiftEnumCase PSI class.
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
import com.jetbrains.swift.psi.SwiftEnumCase;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftEnumCaseSymbol extends OCDeclaratorSymbolImpl implements OCSwiftSymbol {
  @Deprecated
  public OCSwiftEnumCaseSymbol() {
  }

  public OCSwiftEnumCaseSymbol(VirtualFile file,
                               long offset,
                               @NotNull OCQualifiedName name,
                               @NotNull List<String> attributes,
                               @NotNull OCType type,
                               @Nullable ComplexTextRange scope) {
    // The arguments passed to the superclass are fixed: parent, initializer, the slot after the
    // template list and visibility are null; template parameters are an empty list; both flag ints
    // are 0. A freshly built case therefore has no parent, and a parent can be supplied only
    // through a substituted clone.
    super(file,
          offset,
          null,
          name,
          attributes,
          type,
          OCSymbolKind.ENUM_CONST,
          null,
          Collections.emptyList(), null,
          0,
          0,
          scope,
          null);
  }

  /**
   * Private copy constructor, reached through cloneWithSubstitution. It forwards the new parent
   * together with the substitution.
   */
  private OCSwiftEnumCaseSymbol(@NotNull OCSwiftEnumCaseSymbol origin,
                                @NotNull OCTypeSubstitution substitution,
                                @Nullable OCSymbolWithQualifiedName parent) {
    super(origin, substitution, parent);
  }

  @NotNull
  @Override
  public OCSwiftEnumCaseSymbol cloneWithSubstitution(@NotNull OCTypeSubstitution substitution,
                                                     @Nullable OCSymbolWithQualifiedName parent) {
    return new OCSwiftEnumCaseSymbol(this, substitution, parent);
  }

  @NotNull
  @Override
  public Class<? extends PsiNameIdentifierOwner> getPsiElementClass() {
    return SwiftEnumCase.class;
  }

  @NotNull
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }
}
