/*
 * Models a Swift declarator as an Objective-C/C++ declarator symbol. It reuses
 * OCDeclaratorSymbolImpl for storage and adds the Swift language and a Swift PSI class. New
 * instances come from the public constructor. Substituted copies come from cloneWithSubstitution
 * through the private copy constructor, so the Swift-specific overrides survive substitution.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.cidr.lang.symbols.ComplexTextRange;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;
import com.jetbrains.cidr.lang.symbols.OCVisibility;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbolImpl;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.symbols.expression.OCExpressionSymbol;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftDeclaratorSymbol extends OCDeclaratorSymbolImpl implements OCSwiftSymbol {
  @Deprecated
  public OCSwiftDeclaratorSymbol() {
  }

  /**
   * The declarator kind comes from the caller rather than being fixed, so one class covers several
   * Swift declarator kinds. declaratorProperties and declaratorAttributes are passed through as
   * raw ints.
   */
  public OCSwiftDeclaratorSymbol(VirtualFile file,
                                 long offset,
                                 OCSymbolWithQualifiedName parent,
                                 OCQualifiedName name,
                                 @NotNull List<String> attributes,
                                 @NotNull OCType type,
                                 OCSymbolKind declaratorType,
                                 @Nullable OCExpressionSymbol initializer,
                                 @NotNull List<OCTypeParameterSymbol> templateParameters,
                                 int declaratorProperties,
                                 int declaratorAttributes,
                                 @Nullable ComplexTextRange scope,
                                 @Nullable OCVisibility visibility) {
    // The superclass argument between templateParameters and declaratorProperties is always passed
    // as null, so that slot is never filled by this constructor.
    super(file,
          offset,
          parent,
          name, attributes,
          type,
          declaratorType,
          initializer,
          templateParameters,
          null,
          declaratorProperties,
          declaratorAttributes,
          scope,
          visibility);
  }

  /**
   * Private, so within this class copies are made only through cloneWithSubstitution. The parent
   * argument lets a clone be attached under a different, substituted parent than origin's.
   */
  private OCSwiftDeclaratorSymbol(@NotNull OCSwiftDeclaratorSymbol origin,
                                  @NotNull OCTypeSubstitution substitution,
                                  @Nullable OCSymbolWithQualifiedName parent) {
    super(origin, substitution, parent);
  }

  @NotNull
  @Override
  public OCSwiftDeclaratorSymbol cloneWithSubstitution(@NotNull OCTypeSubstitution substitution,
                                                       @Nullable OCSymbolWithQualifiedName parent) {
    return new OCSwiftDeclaratorSymbol(this, substitution, parent);
  }

  @NotNull
  @Override
  public Class<? extends PsiNameIdentifierOwner> getPsiElementClass() {
    return SwiftNamedElement.class;
  }

  @NotNull
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }
}
