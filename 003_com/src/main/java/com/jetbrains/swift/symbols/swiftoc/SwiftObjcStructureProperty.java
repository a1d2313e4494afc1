/*
 * Models a field of a C struct or union as a stored property of the Swift struct standing for it.
 * Unlike the other field symbols, it takes no separate name: a field x of CGPoint appears in Swift
 * as x.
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
 * A field of a C struct seen from Swift as a stored property of the struct.
 */
public class SwiftObjcStructureProperty extends SwiftObjcFieldSymbol implements SwiftPropertySymbol {
  public SwiftObjcStructureProperty(@NotNull Project project, @NotNull OCSymbol delegate,
                                    @NotNull SwiftTypeSymbol containingClass, @NotNull SwiftType type) {
    // delegate.getName() supplies the Swift name unchanged.
    super(project, delegate, delegate.getName(), containingClass, type);
  }

  public SwiftObjcStructureProperty() {
  }
}
