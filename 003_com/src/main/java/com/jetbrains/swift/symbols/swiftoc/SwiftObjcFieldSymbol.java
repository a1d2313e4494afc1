/*
 * Abstract base for Objective-C fields that Swift sees as properties of a containing type. The
 * constructor passes the delegate, name and type up to the variable symbol and keeps the
 * containing type. That same object serves as both the containing type and the context. Concrete
 * subclasses supply the remaining behaviour.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSettableVariableSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftObjcFieldSymbol extends SwiftObjcVariableSymbol implements SwiftVariableSymbol, SwiftSettableVariableSymbol {
  /**
   * May be null; when it is, getContainingTypeSymbol and getContext both return null.
   */
  private SwiftTypeSymbol myContainingClass;

  public SwiftObjcFieldSymbol(@NotNull Project project,
                              @NotNull OCSymbol delegate,
                              @NotNull String name,
                              @Nullable SwiftTypeSymbol containingClass,
                              @NotNull SwiftType type) {
    super(project, delegate, name, type);
    myContainingClass = containingClass;
  }

  @Nullable
  @Override
  public SwiftTypeSymbol getContainingTypeSymbol() {
    return myContainingClass;
  }

  @Override
  @Nullable
  public SwiftMemberSymbol getContext() {
    // The context is the same object as the containing type, not a separate enclosing member.
    return myContainingClass;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    // Always a Swift property, whatever kind of declaration the Objective-C delegate is.
    return SwiftDeclarationKind.property;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }

  public SwiftObjcFieldSymbol() {
  }
}
