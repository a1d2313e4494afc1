/*
 * Shows a C global variable as a static property of a Swift type. It is built with a Swift name,
 * the containing type and the Swift type. It is always public static, and it answers the same
 * through its attributes and its staticness.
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
 * A C global variable imported as a static property of a type ({@code NS_SWIFT_NAME(Type.name)} or the
 * import-as-member rules).
 */
public class SwiftObjcGlobalVarAsPropertySymbol extends SwiftObjcFieldSymbol implements SwiftPropertySymbol {
  public SwiftObjcGlobalVarAsPropertySymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                            @NotNull SwiftTypeSymbol containingClass, @NotNull SwiftType type) {
    // The name is the Swift member name, which may differ from the global's C name.
    super(project, delegate, name, containingClass, type);
  }

  public SwiftObjcGlobalVarAsPropertySymbol() {
  }

  @NotNull
  @Override
  public SwiftAttributesInfo getSwiftAttributes() {
    // A global becomes a type-level member, so it is public static and never an instance member.
    return DEFAULT_ATTRIBUTES_STATIC;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // Stated directly, and it agrees with the static attributes above.
    return SwiftStaticness.STATIC;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.property;
  }
}
