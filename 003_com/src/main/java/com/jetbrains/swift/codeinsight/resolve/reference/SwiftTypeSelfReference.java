/*
 * Base class for references to Swift's Self type, with fixed text "Self", no generics, no
 * qualifier and the global access control context. Resolution derives the type from the member
 * context supplied by the implementing class and reports at most one symbol.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypeSelfReference implements SwiftTypeReference {
  @NotNull
  @Override
  public String getText() {
    return "Self";
  }

  @NotNull
  @Override
  public List<SwiftType> getExplicitGenericArguments() {
    return Collections.emptyList();
  }

  @Override
  public boolean getHasExplicitGenerics() {
    return false;
  }

  @NotNull
  @Override
  public SwiftAccessControlContext getAccessControlContext() {
    return SwiftAccessControlContext.GLOBAL_CONTEXT;
  }

  @Override
  public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
    SwiftMemberSymbol context = getMemberContext();
    // Without a member context there is nothing to resolve, so it returns true without reporting
    // any result.
    if (context == null) {
      return true;
    }

    SwiftTypeSymbol typeSymbol;
    // A member that is itself a type declaration is Self. Any other member, such as a method or
    // property, uses its surrounding type.
    if (context instanceof SwiftTypeSymbol && context.getDeclarationKind().isDeclarationType()) {
      typeSymbol = (SwiftTypeSymbol)context;
    }
    else {
      typeSymbol = context.getSurroundingTypeSymbol();
    }

    if (typeSymbol instanceof SwiftAssociatedTypeSymbol) {
      // Self of an associated type is the type that declares it
      typeSymbol = typeSymbol.getContainingTypeSymbol();
    }
    else if (typeSymbol instanceof SwiftExtensionSymbol) {
      // Inside an extension, Self is the extended type, resolved from the extension's base type;
      // that lookup can yield null.
      typeSymbol = ((SwiftExtensionSymbol)typeSymbol).resolveBaseTypeSymbol();
    }
    // A null from any branch ends resolution with no result reported.
    if (typeSymbol == null) {
      return true;
    }

    SwiftSymbolResult<SwiftTypeSymbol> result = SwiftSymbolResult.create(typeSymbol);

    // The processor's own return value is passed back, so callers see whether it asked to stop.
    return resultProcessor.process(Collections.<SwiftSymbolResult<? extends SwiftSymbol>>singletonList(result));
  }

  @Nullable
  @Override
  public SwiftTypeReference getQualifier() {
    return null;
  }
}
