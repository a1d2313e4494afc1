package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;
import com.jetbrains.swift.symbols.SwiftSymbol;

public interface SwiftEnumCasePattern extends SwiftPattern {

  @Nullable
  SwiftReferenceElement<SwiftSymbol> getReferenceElement();
}
