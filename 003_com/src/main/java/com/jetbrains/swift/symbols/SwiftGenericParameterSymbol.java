package com.jetbrains.swift.symbols;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;

import org.jetbrains.annotations.NotNull;

/**
 * A generic parameter ({@code <T: Proto>}) of a type, function, initializer or subscript. Its supertypes are the
 * constraints of the clause and of the where clause on it; it has no members of its own.
 */
public interface SwiftGenericParameterSymbol extends SwiftGenericSymbol {
  @NotNull
  @Override
  default SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.genericParameter;
  }

  @NotNull
  @Override
  default MostlySingularMultiMap<String, SwiftMemberSymbol> getRawMembers() {
    return new MostlySingularMultiMap<>();
  }

  @NotNull
  @Override
  default SwiftType getSwiftType() {
    return SwiftTypeFactory.getInstance().createClassType(this);
  }

  @NotNull
  @Override
  default SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }
}
