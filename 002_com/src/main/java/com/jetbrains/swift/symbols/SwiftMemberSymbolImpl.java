/*
 * Base for member symbols that stores the containing type and attributes taken from SymbolProps,
 * and builds its location string from itself through the presentation utility.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.swift.presentation.SwiftPresentationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftMemberSymbolImpl extends SwiftSymbolImpl implements SwiftMemberSymbol {
  private @Nullable SwiftTypeSymbol myContainingClass;
  private @NotNull SwiftAttributesInfo myAttributesInfo;

  public SwiftMemberSymbolImpl(@NotNull SymbolProps props) {
    super(props);
    myContainingClass = props.containingClass;
    myAttributesInfo = props.attributes;
  }

  /**
   * Leaves the containing type and attributes null.
   */
  public SwiftMemberSymbolImpl() {
  }

  @Override
  public @Nullable SwiftTypeSymbol getContainingTypeSymbol() {
    return myContainingClass;
  }

  @Override
  public @NotNull SwiftAttributesInfo getSwiftAttributes() {
    return myAttributesInfo;
  }

  @Override
  public @Nullable String getLocationString() {
    // The location string is computed anew on each call rather than stored.
    return SwiftPresentationUtil.getMemberContextText(this);
  }
}
