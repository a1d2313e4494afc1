/*
 * Models a C typedef as a Swift type alias, keeping the converted target type and, if any, the
 * type it is nested in. Resolution through the alias goes straight to the target, since
 * getSwiftType returns the target itself rather than a type naming the alias.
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
 * A C typedef seen from Swift as a type alias.
 */
public class SwiftObjcTypeAliasSymbol extends SwiftObjcDelegateSymbol implements SwiftTypeAliasSymbol {
  private SwiftType myTargetType;
  @Nullable private SwiftTypeSymbol myContainingType;

  public SwiftObjcTypeAliasSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                  @NotNull SwiftType targetType, @Nullable SwiftTypeSymbol containingType) {
    super(project, delegate, name);
    myTargetType = targetType;
    myContainingType = containingType;
  }

  public SwiftObjcTypeAliasSymbol() {
  }

  @NotNull
  @Override
  public SwiftType getTargetType() {
    return myTargetType;
  }

  /**
   * Same value as getTargetType: for typedef NSInteger MyCount, a variable declared as MyCount is
   * seen as having whatever type NSInteger was converted to.
   */
  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return myTargetType;
  }

  @NotNull
  @Override
  public MostlySingularMultiMap<String, SwiftMemberSymbol> getRawMembers() {
    // Returns a new empty map on each call, so the alias lists no members of its own and anything
    // put into the returned map is lost.
    return new MostlySingularMultiMap<>();
  }

  /**
   * Null for a top-level typedef; otherwise the type the alias is nested in.
   */
  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return myContainingType;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.typeAlias;
  }
}
