/*
 * Shows an Objective-C enum constant as a static `let` enum case nested under an error type. It
 * keeps the delegate's own name and is given its containing type and Swift type at construction.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An enum constant seen from Swift as a case of the nested {@code Code} enum of an error struct.
 */
public class SwiftObjcEnumCaseAsFieldSymbol extends SwiftObjcFieldSymbol implements SwiftEnumCaseSymbol {
  public SwiftObjcEnumCaseAsFieldSymbol(@NotNull Project project, @NotNull OCSymbol delegate,
                                        @NotNull SwiftTypeSymbol containingClass, @NotNull SwiftType type) {
    // The Swift name is the delegate's name unchanged. The containing type and type go to the
    // field base class.
    super(project, delegate, delegate.getName(), containingClass, type);
  }

  public SwiftObjcEnumCaseAsFieldSymbol() {
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    // A case is a constant, so it is reported as `let` regardless of the Objective-C declaration.
    return SwiftModifierInfo.LET;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // Answered directly rather than through getSwiftAttributes, so it holds whatever attributes
    // are in effect.
    return SwiftStaticness.STATIC;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.enumCase;
  }

  @Nullable
  @Override
  public com.jetbrains.swift.psi.SwiftExpression getInitializer() {
    // No Swift initializer expression is exposed; the case's value belongs to the Objective-C
    // constant.
    return null;
  }
}
