/*
 * Presents an Objective-C method symbol to Swift as an initializer of a given type. The name is
 * always "init", and the Objective-C method's own name is not used for it. The containing type
 * given at construction also serves as the target class. Every instance returns the same inherited
 * class-default attributes.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftObjcInitializerSymbol extends SwiftObjcCallableSymbol implements SwiftInitializerSymbol {
  public SwiftObjcInitializerSymbol(@NotNull Project project,
                                    @NotNull OCMethodSymbol symbol,
                                    @NotNull SwiftTypeSymbol containingClass) {
    // The containing type is required here, unlike for global functions, because an initializer
    // must belong to a type.
    super(project, symbol, "init", containingClass);
  }

  @Nullable
  @Override
  public SwiftTypeSymbol getTargetClass() {
    // The target class is simply the containing type passed to the constructor.
    return getContainingTypeSymbol();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.initializer;
  }

  @NotNull
  @Override
  public SwiftAttributesInfo getSwiftAttributes() {
    // The inherited DEFAULT_ATTRIBUTES_CLASS constant, the same for every initializer built this
    // way.
    return DEFAULT_ATTRIBUTES_CLASS;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }

  @Deprecated
  public SwiftObjcInitializerSymbol() {
  }

}
