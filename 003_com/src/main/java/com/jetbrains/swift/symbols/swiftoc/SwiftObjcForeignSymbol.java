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
 * An Objective-C declaration that has no Swift form (an include, a macro that does not convert): kept so that
 * the file's table lists it, of the foreign kind.
 */
public class SwiftObjcForeignSymbol extends SwiftObjcDelegateSymbol {
  public SwiftObjcForeignSymbol(@NotNull Project project, @NotNull OCSymbol delegate) {
    super(project, delegate, delegate.getName() != null ? delegate.getName() : "<unnamed>");
  }

  public SwiftObjcForeignSymbol() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.foreign;
  }

  @Nullable
  @Override
  public SwiftType getSwiftType() {
    return null;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }
}
