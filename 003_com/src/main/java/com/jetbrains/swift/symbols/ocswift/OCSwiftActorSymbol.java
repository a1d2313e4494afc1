/*
 * Represents a Swift actor as an OC-side class symbol, so actors go through the same machinery as
 * other OCSwiftClassSymbol subclasses. All construction state is handed to the superclass. This
 * class adds only a substitution clone that keeps the actor type, and reports
 * SwiftActorDeclaration as its PSI element class.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCSimpleLazyNamedSymbolCollection;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;
import com.jetbrains.swift.psi.SwiftActorDeclaration;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftActorSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * OC/Swift actor symbols.
 */
public class OCSwiftActorSymbol extends OCSwiftClassSymbol<SwiftActorSymbol> implements OCSwiftSymbol {
  /**
   * Forwards every argument unchanged to OCSwiftClassSymbol. The original Swift actor symbol
   * travels together with the OC-side name, attributes, category, members and supertypes.
   */
  public OCSwiftActorSymbol(@NotNull SwiftActorSymbol originalSymbol,
                            @Nullable VirtualFile file,
                            long offset,
                            @NotNull String name,
                            @NotNull List<String> attributes,
                            @Nullable String category,
                            @Nullable MostlySingularMultiMap<String, OCMemberSymbol> members,
                            @NotNull OCSimpleLazyNamedSymbolCollection lazyNamedSymbols,
                            @NotNull List<SwiftClassType> superTypes) {
    super(originalSymbol, file, offset, name, attributes, category, members, lazyNamedSymbols, superTypes);
  }

  /**
   * Package-private copy constructor used by cloneWithSubstitution. It only passes origin and
   * substitution to the superclass copy constructor.
   */
  OCSwiftActorSymbol(@NotNull OCSwiftActorSymbol origin, @NotNull OCTypeSubstitution substitution) {
    super(origin, substitution);
  }

  @NotNull
  @Override
  public OCSwiftActorSymbol cloneWithSubstitution(@NotNull OCTypeSubstitution substitution) {
    return new OCSwiftActorSymbol(this, substitution);
  }

  /**
   * Sets no state of its own. The other two constructors are the ones that supply an original
   * symbol and contents.
   */
  @Deprecated
  public OCSwiftActorSymbol() {}

  @NotNull
  @Override
  public Class<? extends PsiElement> getPsiElementClass() {
    return SwiftActorDeclaration.class;
  }
}
