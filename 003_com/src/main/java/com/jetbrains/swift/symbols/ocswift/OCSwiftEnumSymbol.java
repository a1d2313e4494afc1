/*
 * Wraps a Swift enum declaration as an OCStructSymbol of kind ENUM. It keeps a reference to the
 * SwiftEnumSymbol it came from, exposed through getOriginalSymbol. The public constructor fills
 * the struct with empty lists, new containers, nulls and zeros. The private copy constructor used
 * by cloneWithSubstitution carries the same original symbol into each substituted copy.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.symbols.SwiftEnumSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftEnumSymbol extends OCStructSymbol implements OCSwiftTypeSymbol<SwiftEnumSymbol> {
  @Deprecated
  public OCSwiftEnumSymbol() {
  }

  /**
   * Shared, not copied, between a symbol and its substituted clones, so every clone made through
   * cloneWithSubstitution reports the same Swift enum.
   */
  @NotNull private SwiftEnumSymbol originalSymbol;

  public OCSwiftEnumSymbol(@NotNull SwiftEnumSymbol originalSymbol,
                           VirtualFile file,
                           long offset,
                           @Nullable OCSymbolWithQualifiedName parent,
                           @NotNull OCQualifiedName name,
                           @NotNull List<String> attributes) {
    // Two of the slots receive a fresh ArrayList and a fresh MostlySingularMultiMap, so each enum
    // symbol gets its own mutable containers rather than shared ones. The rest are empty lists,
    // nulls, zeros and false.
    super(file,
          offset,
          parent,
          name,
          attributes,
          OCSymbolKind.ENUM,
          Collections.emptyList(),
          Collections.emptyList(),
          null,
          new ArrayList<>(),
          new MostlySingularMultiMap<>(),
          null,
          null,
          0,
          0, false);
    // Assigned after super returns, because Java forbids setting a field before the superclass
    // constructor call.
    this.originalSymbol = originalSymbol;
  }

  private OCSwiftEnumSymbol(@NotNull OCSwiftEnumSymbol origin,
                            @NotNull OCTypeSubstitution substitution,
                            @Nullable OCSymbolWithQualifiedName parent) {
    super(origin, substitution, parent);
    // Copied by hand from origin, because the superclass copy constructor has no knowledge of this
    // field.
    this.originalSymbol = origin.originalSymbol;
  }

  @NotNull
  @Override
  public OCSwiftEnumSymbol cloneWithSubstitution(@NotNull OCTypeSubstitution substitution, @Nullable OCSymbolWithQualifiedName parent) {
    return new OCSwiftEnumSymbol(this, substitution, parent);
  }

  @NotNull
  @Override
  public Class<? extends PsiElement> getPsiElementClass() {
    return SwiftEnumDeclaration.class;
  }

  @NotNull
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public SwiftEnumSymbol getOriginalSymbol() {
    return originalSymbol;
  }
}
