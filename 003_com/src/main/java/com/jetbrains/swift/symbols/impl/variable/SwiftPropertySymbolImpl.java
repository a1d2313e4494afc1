/*
 * Represents a property as a variable symbol that also knows its owning member and its project
 * file. Both come from the symbol props; a later init call can replace the file, and
 * getProjectFile falls back to the context's file when none is set. A second constructor folds
 * per-accessor attributes into the modifier info before delegating. Staticness comes from the
 * attributes.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftContextInitializable;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of a type (stored or computed) or of an extension; static where declared {@code static}/{@code class}.
 */
public class SwiftPropertySymbolImpl extends SwiftVariableSymbolImpl implements SwiftPropertySymbol, SwiftContextInitializable {
  @Nullable private SwiftMemberSymbol myContext;
  /**
   * Transient, so it is not kept when the symbol is serialized; after that, init or the context
   * fallback in getProjectFile must supply it.
   */
  private transient SwiftContext myProjectFile;

  @Deprecated
  public SwiftPropertySymbolImpl() {
  }

  public SwiftPropertySymbolImpl(@NotNull SymbolProps props, @NotNull SwiftModifierInfo modifiers, @Nullable SwiftVariableTypeInfo typeInfo) {
    super(props, typeInfo, modifiers);
    myContext = props.context;
    myProjectFile = props.projectFile;
  }

  /**
   * With the attributes of each accessor given apart (older builder form): they are merged into the modifiers.
   */
  public SwiftPropertySymbolImpl(@NotNull SymbolProps props,
                                 @NotNull SwiftModifierInfo modifiers,
                                 @NotNull Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> modifierAttributes,
                                 @Nullable SwiftVariableTypeInfo typeInfo) {
    this(props, merge(modifiers, modifierAttributes), typeInfo);
  }

  @NotNull
  private static SwiftModifierInfo merge(@NotNull SwiftModifierInfo modifiers,
                                         @NotNull Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> modifierAttributes) {
    // An empty map returns the given modifiers unchanged, without making a new interned instance.
    if (modifierAttributes.isEmpty()) return modifiers;
    Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> map = new EnumMap<>(SwiftModifierInfo.Modifier.class);
    // Only modifiers the property already has get a slot. Attributes given for a missing modifier
    // are dropped, and a present modifier without attributes gets EMPTY. Example: modifiers A and
    // B with attributes only for A give A mapped to its attributes and B mapped to EMPTY.
    for (SwiftModifierInfo.Modifier modifier : SwiftModifierInfo.Modifier.values()) {
      if (modifiers.hasModifier(modifier)) {
        SwiftAttributesInfo attributes = modifierAttributes.get(modifier);
        map.put(modifier, attributes != null ? attributes : SwiftAttributesInfo.EMPTY);
      }
    }
    return SwiftModifierInfo.createInterned(map);
  }

  @Override
  public void init(@NotNull SwiftContext projectFile) {
    myProjectFile = projectFile;
  }

  @NotNull
  @Override
  public SwiftContext getProjectFile() {
    // Prefers the stored file; the context's file is used only when the field is null and a
    // context exists.
    if (myProjectFile == null && myContext != null) return myContext.getProjectFile();
    return myProjectFile;
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return myContext;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.property;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return getSwiftAttributes().getStaticness();
  }
}
