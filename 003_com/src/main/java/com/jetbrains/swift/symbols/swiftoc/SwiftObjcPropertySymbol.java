/*
 * Models an Objective-C @property as a Swift property of its containing type, with the field data
 * kept by the field base class. Only the modifiers are computed, from whether the Objective-C
 * declaration carries the readonly attribute.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.*;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C {@code @property} seen from Swift; read-only where declared {@code readonly}.
 */
public class SwiftObjcPropertySymbol extends SwiftObjcFieldSymbol implements SwiftPropertySymbol {
  public SwiftObjcPropertySymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                 @NotNull SwiftTypeSymbol containingClass, @NotNull SwiftType type) {
    super(project, delegate, name, containingClass, type);
  }

  public SwiftObjcPropertySymbol() {
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    // Reads the raw Objective-C symbol on each call. For @property (readonly) NSString *title the
    // result is GET; for a property without readonly it is GET_SET, so Swift may assign to it.
    return getRawDelegate().hasAttribute("readonly") ? SwiftModifierInfo.GET : SwiftModifierInfo.GET_SET;
  }
}
