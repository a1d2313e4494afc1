/*
 * Exposes an OCStructSymbol as a Swift enum symbol, building on SwiftObjcTypeSymbol with the
 * declaration kind fixed to enumDeclaration and an optional raw value type kept alongside. The
 * shorter constructor forwards to the full one with no containing type, and getRawDelegate narrows
 * the base delegate back to the struct symbol.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftEnumSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftObjcEnumSymbol extends SwiftObjcTypeSymbol implements SwiftEnumSymbol {
  /**
   * Set only by the full constructor; stays null when no raw value type is given.
   */
  @Nullable private SwiftClassType myRawValueType;

  public SwiftObjcEnumSymbol(@NotNull Project project,
                             @NotNull OCStructSymbol symbol,
                             @NlsSafe @NotNull String name,
                             @NotNull List<SwiftClassType> superTypes,
                             @Nullable SwiftClassType rawValueType,
                             @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members) {
    // Passes null as the containing type, for an enum with no enclosing type.
    this(project, symbol, name, superTypes, rawValueType, members, null);
  }

  public SwiftObjcEnumSymbol(@NotNull Project project,
                             @NotNull OCStructSymbol symbol,
                             @NlsSafe @NotNull String name,
                             @NotNull List<SwiftClassType> superTypes,
                             @Nullable SwiftClassType rawValueType,
                             @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                             @Nullable SwiftTypeSymbol containingType) {
    // The raw value type is not passed to the base, so it is stored separately below.
    super(project, symbol, name, superTypes, members, SwiftDeclarationKind.enumDeclaration, containingType);
    myRawValueType = rawValueType;
  }

  /**
   * Leaves myRawValueType null.
   */
  @SuppressWarnings("unused")
  @Deprecated
  public SwiftObjcEnumSymbol() {
  }

  /**
   * Narrows the base delegate to OCStructSymbol, the symbol type both constructors take.
   */
  @NotNull
  @Override
  public OCStructSymbol getRawDelegate() {
    //noinspection ConstantConditions
    return (OCStructSymbol)super.getRawDelegate();
  }

  @Override
  public boolean isARCManaged() {
    // Returns false for every instance, whatever struct it wraps.
    return false;
  }

  @Override
  @Nullable
  public SwiftClassType getRawValueType() {
    return myRawValueType;
  }
}
