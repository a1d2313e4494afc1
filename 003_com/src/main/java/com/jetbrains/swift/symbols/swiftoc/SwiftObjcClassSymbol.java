/*
 * Exposes an Objective-C class as a Swift class symbol, passing its base symbol, supertypes,
 * members, kind and containing type to the shared type-symbol base. Generic parameters are filled
 * in later by one setGenericParameters call, and reading them earlier trips a logged assertion. It
 * reports no designated initializers and gives Objective-C as its language.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftObjcClassSymbol extends SwiftObjcTypeSymbol implements SwiftClassSymbol, SwiftObjcTypeDeclarationSymbol {
  /**
   * Null until setGenericParameters runs; meant to be written exactly once.
   */
  private List<SwiftGenericParameterSymbol> myGenericParameters;

  public SwiftObjcClassSymbol(@NotNull Project project,
                              @NotNull OCSymbol baseClass,
                              @NotNull String name,
                              @NotNull List<SwiftClassType> superTypes,
                              @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                              @NotNull SwiftDeclarationKind kind,
                              @Nullable SwiftTypeSymbol containingType) {
    super(project, baseClass, name, superTypes, members, kind, containingType);
  }

  @Deprecated
  public SwiftObjcClassSymbol() {
  }

  @Override
  public @NotNull List<SwiftGenericParameterSymbol> getGenericParameters() {
    // A call before setGenericParameters is reported through the log, and the null field is still
    // returned.
    OCLog.LOG.assertTrue(myGenericParameters != null, "Generic parameters had not been set in SymbolBuilder");
    return myGenericParameters;
  }

  public void setGenericParameters(@NotNull List<SwiftGenericParameterSymbol> genericParameters) {
    // A second call is reported as an error but still replaces the earlier list.
    OCLog.LOG.assertTrue(myGenericParameters == null, "Generic parameters should be set only once in SymbolBuilder");
    myGenericParameters = genericParameters;
  }

  @Override
  public @NotNull List<SwiftInitializerSymbol> getDesignatedInitializers(@NotNull Project project) {
    // Always empty, whatever members the class holds.
    return Collections.emptyList();
  }

  @Override
  public @NotNull Language getLanguage() {
    // Reports the Objective-C language even though the symbol is presented to Swift.
    return OCLanguage.getInstance();
  }
}
