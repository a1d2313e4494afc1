package com.jetbrains.swift.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An enum member that can be named without qualification and may carry an initializer.
 */
public interface SwiftEnumCaseSymbol extends SwiftMemberSymbol, SwiftCanBeStatic, SwiftInitializerOwnerSymbol, SwiftImplicitlyAccessible {
  /**
   * The name Objective-C code sees: the explicit {@code @objc(name)}, else the enum's Objective-C name followed by the
   * case's name capitalized ({@code red} of {@code Color} is {@code ColorRed}).
   */
  @Override
  @Nullable
  default String getObjcName(@NotNull Project project) {
    SwiftSymbolAttributeObjc objc = getObjcAttribute();
    String explicit = objc != null ? objc.getObjcName() : null;
    if (explicit != null && !explicit.isEmpty()) return explicit;
    SwiftTypeSymbol type = getContainingTypeSymbol();
    String typeName = type != null ? type.getObjcName(project) : null;
    return typeName != null && getName() != null ? typeName + StringUtil.capitalize(getName()) : getName();
  }
}
