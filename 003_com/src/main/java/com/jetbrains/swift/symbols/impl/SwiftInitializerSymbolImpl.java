/*
 * Initializer symbol whose generic parameters are set exactly once through setGenerics after
 * construction. Reading them before that, or setting them twice, is reported through the log. Its
 * target class is the type it initializes, looked up through the extension when the initializer is
 * declared in one.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInitializerSymbolImpl extends SwiftCallableSymbolImpl implements SwiftInitializerSymbol {
  private @NotNull SwiftGenericParametersInfo myGenerics;

  public SwiftInitializerSymbolImpl(SymbolProps props) {
    super(props);
  }

  public SwiftInitializerSymbolImpl() {
  }

  @Override
  public @NotNull SwiftGenericParametersInfo getGenericParametersInfo() {
    OCLog.LOG.assertTrue(myGenerics != null, "myGenerics is null. SwiftInitializerSymbolImpl.setGenerics() has not been called during symbol creation");
    return myGenerics;
  }

  public void setGenerics(@NotNull final SwiftGenericParametersInfo generics) {
    OCLog.LOG.assertTrue(myGenerics == null, "SwiftInitializerSymbolImpl.setGenerics() is called twice");
    myGenerics = generics;
  }

  @Override
  public @Nullable SwiftTypeSymbol getTargetClass() {
    SwiftTypeSymbol containingClass = getContainingTypeSymbol();
    if (containingClass == null) return null;

    // Any containing type other than an extension is itself the target; for an initializer in an
    // extension of Foo, the extension's base type Foo is resolved instead.
    if (!(containingClass instanceof SwiftExtensionSymbol)) {
      return containingClass;
    }

    return ((SwiftExtensionSymbol)containingClass).resolveBaseTypeSymbol();
  }

  @Override
  public @NotNull SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.initializer;
  }

  @Override
  public @NotNull SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }
}
