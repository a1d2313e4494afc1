/*
 * Presents an Objective-C global declarator to Swift as a global variable. Modifiers and
 * initializer text are read from the delegate, narrowed to OCDeclaratorSymbol. A const declarator
 * becomes a Swift let, and the initializer's presentable text becomes the static initializer text.
 * There is no enclosing context, and staticness does not apply.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.expression.OCExpressionSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftStaticness;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftObjcGlobalVariableSymbol extends SwiftObjcVariableSymbol {
  public SwiftObjcGlobalVariableSymbol(@NotNull Project project,
                                @NotNull OCDeclaratorSymbol delegate,
                                       @NotNull String name,
                                       @NotNull SwiftType type) {
    super(project, delegate, name, type);
  }

  @NotNull
  @Override
  public OCDeclaratorSymbol getRawDelegate() {
    // The constructor accepts only an OCDeclaratorSymbol as delegate, and this cast relies on
    // that.
    return (OCDeclaratorSymbol)super.getRawDelegate();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.globalVariable;
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    // A declaration such as const int kMax = 10 yields LET. A non-const declarator yields EMPTY
    // rather than an explicit var modifier.
    return (getRawDelegate().isConst()) ? SwiftModifierInfo.LET : SwiftModifierInfo.EMPTY;
  }

  @Nullable
  @Override
  public String getStaticInitializerText() {
    OCExpressionSymbol initializer = getRawDelegate().getInitializerExpression();
    // Null when the declarator has no initializer. Otherwise the result is the expression's
    // presentable text, not a computed value.
    return initializer != null ? initializer.getPresentableText() : null;
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    // Globals sit in no type, so there is no enclosing member to return.
    return null;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.NOT_APPLICABLE;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }

  @Deprecated
  public SwiftObjcGlobalVariableSymbol() {
  }

}
