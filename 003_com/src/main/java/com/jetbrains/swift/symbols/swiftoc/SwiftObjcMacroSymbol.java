/*
 * Models a C constant macro as a Swift global constant. The inherited variable fields hold the
 * project, the Objective-C symbol and the converted type, and this class adds only the macro's
 * value text. Every other answer is fixed: a top-level let with no enclosing member, of the
 * global-variable kind, reported in the Objective-C language.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftStaticness;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C macro that defines a constant ({@code #define kLimit 10}), seen from Swift as a global {@code let} of the
 * converted type; its value text is the initializer text.
 */
public class SwiftObjcMacroSymbol extends SwiftObjcVariableSymbol {
  /**
   * Null when the macro has no value text, and also after the no-argument constructor, which sets
   * nothing.
   */
  @Nullable private String myStaticInitializerText;

  public SwiftObjcMacroSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                              @NotNull SwiftType type, @Nullable String staticInitializerText) {
    super(project, delegate, name, type);
    myStaticInitializerText = staticInitializerText;
  }

  public SwiftObjcMacroSymbol() {
  }

  @Nullable
  @Override
  public String getStaticInitializerText() {
    return myStaticInitializerText;
  }

  /**
   * Replaces the empty modifiers of the variable base with LET, so Swift code sees the macro as
   * immutable.
   */
  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    return SwiftModifierInfo.LET;
  }

  /**
   * Null because a macro is global; with NOT_APPLICABLE staticness below, it belongs to no type as
   * a member.
   */
  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.globalVariable;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }
}
