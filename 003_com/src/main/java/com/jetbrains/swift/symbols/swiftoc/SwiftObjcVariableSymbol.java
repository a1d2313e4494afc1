/*
 * Gives the variable symbols standing for Objective-C declarations their shared typed core. The
 * converted type passed to the constructor answers both getSwiftType and getTypeInfo. Modifiers
 * default to empty, and the macro and parameter subclasses override them with LET.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;

import org.jetbrains.annotations.NotNull;

/**
 * A variable or property standing for an Objective-C one, typed by the converted type.
 */
public abstract class SwiftObjcVariableSymbol extends SwiftObjcDelegateSymbol implements SwiftVariableSymbol {
  private SwiftType myType;

  protected SwiftObjcVariableSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name, @NotNull SwiftType type) {
    super(project, delegate, name);
    myType = type;
  }

  protected SwiftObjcVariableSymbol() {
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return myType;
  }

  @NotNull
  @Override
  public SwiftVariableTypeInfo getTypeInfo() {
    // Wraps the stored type in a new TypeAnnotationInfo on each call, presenting it as if the
    // declaration carried an explicit type annotation.
    return new TypeAnnotationInfo(myType);
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    return SwiftModifierInfo.EMPTY;
  }
}
