/*
 * Models one constant of an NS_OPTIONS type as a static let property of the Swift struct standing
 * for that type. Apart from the inherited field data, every answer is fixed: LET modifiers, static
 * attributes, STATIC staticness and the property kind, so no state of the symbol decides them.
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
 * A constant of an {@code NS_OPTIONS} type seen from Swift as a static property of the OptionSet struct.
 */
public class SwiftObjcOptionSetPropertySymbol extends SwiftObjcFieldSymbol implements SwiftPropertySymbol {
  public SwiftObjcOptionSetPropertySymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                          @NotNull SwiftTypeSymbol containingClass, @NotNull SwiftType type) {
    super(project, delegate, name, containingClass, type);
  }

  public SwiftObjcOptionSetPropertySymbol() {
  }

  /**
   * Option constants cannot be reassigned from Swift, unlike read-write Objective-C properties.
   */
  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    return SwiftModifierInfo.LET;
  }

  /**
   * Uses the inherited static attribute set, keeping the attributes in line with the STATIC
   * staticness below.
   */
  @NotNull
  @Override
  public SwiftAttributesInfo getSwiftAttributes() {
    return DEFAULT_ATTRIBUTES_STATIC;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.STATIC;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.property;
  }
}
