/*
 * Models an NS_OPTIONS type as a Swift struct with the supertypes and members it is given, all
 * kept by the base type symbol. The kind is fixed to structDeclaration, so
 * SwiftObjcTypeSymbol.isARCManaged returns false for it. Unlike the protocol and struct symbols,
 * it does not implement SwiftObjcTypeDeclarationSymbol.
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
 * An {@code NS_OPTIONS} enum seen from Swift as an OptionSet struct, its constants as static properties.
 */
public class SwiftObjcOptionSetSymbol extends SwiftObjcTypeSymbol implements SwiftStructSymbol {
  public SwiftObjcOptionSetSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                  @NotNull List<SwiftClassType> superTypes,
                                  @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                  @Nullable SwiftTypeSymbol containingType) {
    // A non-null containing type makes the struct a nested type, which the base then reports as
    // STATIC.
    super(project, delegate, name, superTypes, members, SwiftDeclarationKind.structDeclaration, containingType);
  }

  public SwiftObjcOptionSetSymbol() {
  }
}
