/*
 * Presents an Objective-C function symbol to Swift as a global function. No containing type is
 * passed, so the declaration kind is global and staticness does not apply.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;

import org.jetbrains.annotations.NotNull;

public class SwiftObjcFunctionSymbol extends SwiftObjcCallableSymbol implements SwiftFunctionSymbol {
  public SwiftObjcFunctionSymbol(@NotNull Project project,
                                 @NotNull OCFunctionSymbol delegate,
                                 @NotNull String name) {
    // The null is the containing type, which leaves the function without an enclosing type and
    // matches the global kind reported below.
    super(project, delegate, name, null);
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // Not applicable, because there is no type for it to be static in.
    return SwiftStaticness.NOT_APPLICABLE;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    // Always a global function, since no containing type is ever set.
    return SwiftDeclarationKind.globalFunction;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }

  @Deprecated
  public SwiftObjcFunctionSymbol() {
  }

}
