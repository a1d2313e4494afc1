/*
 * Shows an `NS_ENUM` constant as a static `let` case of its Swift enum. Unlike the field-based
 * variants, it keeps its own reference to the containing type and returns it as its context. The
 * name is passed in, so it can differ from the constant's Objective-C name.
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
 * A constant of an {@code NS_ENUM} seen from Swift as a case of the enum.
 */
public class SwiftObjcEnumCaseSymbol extends SwiftObjcVariableSymbol implements SwiftEnumCaseSymbol {
  /**
   * The enum this case belongs to. It is null only after the serialization constructor, and then
   * getContext returns null.
   */
  @Nullable private SwiftTypeSymbol myContainingClass;

  public SwiftObjcEnumCaseSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                 @NotNull SwiftTypeSymbol containingClass, @NotNull SwiftType type) {
    super(project, delegate, name, type);
    myContainingClass = containingClass;
  }

  public SwiftObjcEnumCaseSymbol() {
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    // Overrides the null context of the delegate base, so lookups from the case can reach its
    // enum.
    return myContainingClass;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.enumCase;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // Cases are reached through the enum type, so the case is reported as static.
    return SwiftStaticness.STATIC;
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    // A case never changes, so it is reported as `let`.
    return SwiftModifierInfo.LET;
  }

  @Nullable
  @Override
  public SwiftExpression getInitializer() {
    // No Swift initializer expression is exposed; the raw value stays with the Objective-C
    // constant.
    return null;
  }
}
