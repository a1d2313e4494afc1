/*
 * Shows a C getter function as a property of a Swift type, with the setter function, where there
 * is one, making it writable. Static-ness is fixed at construction. Whether there is a setter is
 * set afterwards through setHasSetter, so that call has to come before the modifiers are read.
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
 * A C getter function (and its setter, where there is one) imported as a property of a type.
 */
public class SwiftObjcFunctionAsPropertySymbol extends SwiftObjcFieldSymbol implements SwiftPropertySymbol {
  /**
   * Decides both the attributes and the staticness, keeping them consistent.
   */
  private boolean myIsStatic;
  /**
   * Not a constructor argument, so it is false until setHasSetter(true) is called; until then the
   * property reads as get-only.
   */
  private boolean myHasSetter;

  public SwiftObjcFunctionAsPropertySymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                           @NotNull SwiftTypeSymbol containingClass, @NotNull SwiftType type, boolean isStatic) {
    super(project, delegate, name, containingClass, type);
    myIsStatic = isStatic;
  }

  public SwiftObjcFunctionAsPropertySymbol() {
  }

  public void setHasSetter(boolean hasSetter) {
    myHasSetter = hasSetter;
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    // A getter alone gives GET, and a getter with a setter gives GET_SET.
    return myHasSetter ? SwiftModifierInfo.GET_SET : SwiftModifierInfo.GET;
  }

  @NotNull
  @Override
  public SwiftAttributesInfo getSwiftAttributes() {
    // Public static for a type-level property, otherwise plain public, from the same flag as
    // getStaticness.
    return myIsStatic ? DEFAULT_ATTRIBUTES_STATIC : DEFAULT_ATTRIBUTES;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return myIsStatic ? SwiftStaticness.STATIC : SwiftStaticness.NOT_STATIC;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.property;
  }
}
