package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftBuildingService;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the type elements: the type is built from the element's text by the building service
 * and cached by the symbols manager. Subclasses refine {@link #inferType()}.
 */
public abstract class SwiftTypeElementImpl extends SwiftPsiElementImpl implements SwiftTypeElement {
  public SwiftTypeElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public SwiftType getType() {
    return getSymbolsManager().getType(this, element -> element.inferType());
  }

  /**
   * Computes the type without the cache; the default asks the building service.
   */
  @NotNull
  protected SwiftType inferType() {
    return buildTypeImpl(this, null);
  }

  /**
   * Builds this element's type with the given nodes' types put in place (see buildTypeImpl).
   */
  @NotNull
  protected SwiftType buildType(@Nullable Map<ASTNode, SwiftType> itemTypes) {
    return buildTypeImpl(this, itemTypes);
  }

  /**
   * Builds the type of typeElement. Nodes found in itemTypes take the type given there instead of
   * the one built from their text (used to put externalized generic arguments in place).
   */
  @NotNull
  public static SwiftType buildTypeImpl(@NotNull SwiftTypeElement typeElement, @Nullable Map<ASTNode, SwiftType> itemTypes) {
    SwiftBuildingService service = SwiftBuildingService.getInstance();
    if (itemTypes == null || itemTypes.isEmpty()) {
      return service.buildType(typeElement, null);
    }
    return service.buildType(typeElement, node -> itemTypes.get(node));
  }
}
