/*
 * Shows a C function as an initializer of a Swift type. The name is always `init`, the kind is
 * initializer and the staticness is not applicable. The language stays Objective-C, so the symbol
 * is recognized as coming from the C side.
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
 * A C function imported as an initializer of a type (e.g. a {@code Create} function of a CF type).
 */
public class SwiftObjcFunctionAsInitSymbol extends SwiftObjcCallableSymbol implements SwiftInitializerSymbol {
  public SwiftObjcFunctionAsInitSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull SwiftTypeSymbol containingClass) {
    // The Swift name is fixed to `init`, whatever the C function is called. The C name stays
    // reachable through the delegate.
    super(project, delegate, "init", containingClass);
  }

  public SwiftObjcFunctionAsInitSymbol() {
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // An initializer is neither a static nor an instance member, so this returns NOT_APPLICABLE
    // rather than deriving it from the public attributes.
    return SwiftStaticness.NOT_APPLICABLE;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.initializer;
  }

  @NotNull
  @Override
  public SwiftFunctionType getSwiftDeclaredType() {
    // Same result as the parent class; the override only adds the not-null annotation.
    return super.getSwiftDeclaredType();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }
}
