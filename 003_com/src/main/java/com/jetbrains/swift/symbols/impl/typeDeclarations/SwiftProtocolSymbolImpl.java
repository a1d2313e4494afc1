/*
 * Represents a protocol declaration as a type symbol whose member map holds its requirements. It
 * records whether it is class-only, collects its associated types by scanning those members, and
 * allows Objective-C members. The builtin protocol kind reuses it with an empty member map and the
 * class flag off.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.*;
import com.jetbrains.swift.symbols.impl.SwiftTypeSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A protocol declaration: its requirements are its members, its associated types among them. A class protocol
 * ({@code protocol P: AnyObject}, {@code : class}) is adopted by classes only.
 */
public class SwiftProtocolSymbolImpl extends SwiftTypeSymbolImpl implements SwiftProtocolSymbol {
  /**
   * Set only by the constructor; the no-argument constructor leaves it false.
   */
  private boolean myIsClassProtocol;

  public SwiftProtocolSymbolImpl(@NotNull SymbolProps props,
                                 @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                 boolean isClassProtocol) {
    super(props, members);
    myIsClassProtocol = isClassProtocol;
  }

  @Deprecated
  public SwiftProtocolSymbolImpl() {
  }

  public boolean isClassProtocol() {
    return myIsClassProtocol;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.protocolDeclaration;
  }

  @NotNull
  @Override
  public List<SwiftAssociatedTypeSymbol> getAssociatedTypes() {
    List<SwiftAssociatedTypeSymbol> result = new ArrayList<>();
    // Walks every value in the raw member map across all names and keeps only associated types.
    // The callback always returns true, so the walk never stops early, and a protocol without any
    // associated types gives an empty list.
    getRawMembers().processAllValues(member -> {
      if (member instanceof SwiftAssociatedTypeSymbol) result.add((SwiftAssociatedTypeSymbol)member);
      return true;
    });
    return result;
  }

  @Override
  public boolean canHaveObjcMembers() {
    return true;
  }
}
