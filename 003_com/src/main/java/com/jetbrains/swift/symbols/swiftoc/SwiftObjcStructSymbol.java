/*
 * Models a C struct or union as a Swift struct whose members are its converted fields, kept by the
 * base type symbol. Supertypes are always empty. A union gets the same structDeclaration kind as a
 * struct, so the only trace of the difference is the flag read by isUnion. Being a struct kind, it
 * is not ARC-managed.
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
 * An Objective-C (C) struct or union seen from Swift as a struct.
 */
public class SwiftObjcStructSymbol extends SwiftObjcTypeSymbol implements SwiftStructSymbol, SwiftObjcTypeDeclarationSymbol {
  /**
   * False after the no-argument constructor.
   */
  private boolean myIsUnion;

  public SwiftObjcStructSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                               @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members, boolean isUnion,
                               @Nullable SwiftTypeSymbol containingType) {
    super(project, delegate, name, Collections.emptyList(), members, SwiftDeclarationKind.structDeclaration, containingType);
    myIsUnion = isUnion;
  }

  public SwiftObjcStructSymbol() {
  }

  public boolean isUnion() {
    return myIsUnion;
  }
}
