/*
 * Describes a function type by its parameter domain, result image, async and throws kinds,
 * attributes and escaping flag, and can build a copy with a new domain and image.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionType extends SwiftType {

  @NotNull SwiftFunctionDomainType getDomain();
  
  @NotNull SwiftType getImage();
  
  @NotNull SwiftAsyncThrowsKind getAsyncThrowsKind();
  
  boolean isThrows();

  boolean isAsync();
  
  @Override
  @NotNull SwiftAttributesInfo getAttributes();
  
  @Nullable SwiftTypeSymbol resolveAttribute(@NotNull SwiftContext context);
  
  @NotNull SwiftFunctionType substitute(SwiftFunctionDomainType domain, SwiftType image);
  
  boolean isEscaping();
  
  /**
   * Unlike the domain-level signature check, this requires a non-null context.
   */
  boolean hasSameSignature(@NotNull SwiftFunctionType type, @NotNull SwiftContext context);
}
