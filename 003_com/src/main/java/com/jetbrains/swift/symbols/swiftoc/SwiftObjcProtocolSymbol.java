/*
 * Models an Objective-C protocol as a Swift protocol, with its supertypes and its converted
 * requirements as members, all kept by the base type symbol. It carries the
 * SwiftObjcTypeDeclarationSymbol marker. As a kind that is neither struct nor enum, it counts as
 * ARC-managed in SwiftObjcTypeSymbol.isARCManaged.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.*;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C protocol seen from Swift.
 */
public class SwiftObjcProtocolSymbol extends SwiftObjcTypeSymbol implements SwiftProtocolSymbol, SwiftObjcTypeDeclarationSymbol {
  public SwiftObjcProtocolSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                 @NotNull List<SwiftClassType> superTypes,
                                 @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                 @Nullable SwiftTypeSymbol containingType) {
    super(project, delegate, name, superTypes, members, SwiftDeclarationKind.protocolDeclaration, containingType);
  }

  public SwiftObjcProtocolSymbol() {
  }

  /**
   * Always empty: the converted protocol declares no associated types. The returned list is
   * immutable and must not be added to.
   */
  @NotNull
  @Override
  public List<SwiftAssociatedTypeSymbol> getAssociatedTypes() {
    return Collections.emptyList();
  }
}
