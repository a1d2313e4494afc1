/*
 * Shows a C function as a method of a Swift type. One flag, fixed at construction, decides both
 * the attributes (public or public static) and the staticness, so the two always agree. The name
 * is passed in and can differ from the C name.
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
 * A C function imported as a method of a type (static where it takes no self argument).
 */
public class SwiftObjcFunctionAsMethodSymbol extends SwiftObjcCallableSymbol implements SwiftFunctionSymbol {
  /**
   * Whether the method belongs to the type itself. The serialization constructor leaves it false,
   * which means an instance method.
   */
  private boolean myIsStatic;

  public SwiftObjcFunctionAsMethodSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                         @NotNull SwiftTypeSymbol containingClass, boolean isStatic) {
    // The containing type goes to the callable base class, and the Swift name replaces the C
    // function name.
    super(project, delegate, name, containingClass);
    myIsStatic = isStatic;
  }

  public SwiftObjcFunctionAsMethodSymbol() {
  }

  @NotNull
  @Override
  public SwiftAttributesInfo getSwiftAttributes() {
    // Chosen from the same flag as getStaticness below, so a static method carries the static
    // specifier as well.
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
    return SwiftDeclarationKind.method;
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
