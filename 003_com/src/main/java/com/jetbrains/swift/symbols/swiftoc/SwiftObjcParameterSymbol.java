/*
 * Models a parameter of an Objective-C method as a Swift parameter. Its local name is the
 * Objective-C parameter's own name, its argument label is the external name the conversion chose,
 * and its type is the converted type. The constructor takes the method, the label and the optional
 * flag up front, and getNameInfo turns a missing label into the Swift wildcard.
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
 * A parameter of an Objective-C method seen from Swift, with the argument label the conversion gave it.
 */
public class SwiftObjcParameterSymbol extends SwiftObjcVariableSymbol implements SwiftParameterSymbol {
  @Nullable private SwiftCallableSymbol myMethod;
  /**
   * Null and "_" both mean the argument is passed without a label.
   */
  @Nullable private String myExternalName;
  private boolean myIsOptional;

  public SwiftObjcParameterSymbol(@NotNull Project project, @NotNull SwiftCallableSymbol method, @NotNull OCSymbol parameter,
                                  @Nullable String externalName, @NotNull SwiftType type, boolean isOptional) {
    // The symbol's name comes from the Objective-C parameter itself, not from the external label.
    super(project, parameter, parameter.getName(), type);
    myMethod = method;
    myExternalName = externalName;
    myIsOptional = isOptional;
  }

  public SwiftObjcParameterSymbol() {
  }

  @Override
  public boolean isOptional() {
    return myIsOptional;
  }

  @NotNull
  @Override
  public SwiftParameterNameInfo getNameInfo() {
    // A null label and an explicit "_" give the same result: for a parameter named url with no
    // label the info is ("_", "url"), and with the label "with" it is ("with", "url").
    if (myExternalName == null || "_".equals(myExternalName)) return SwiftParameterNameInfo.create("_", getName(), true);
    return SwiftParameterNameInfo.create(myExternalName, getName(), true);
  }

  /**
   * Parameters cannot be reassigned inside the body, so LET replaces the base's empty modifiers.
   */
  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    return SwiftModifierInfo.LET;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.parameter;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }
}
