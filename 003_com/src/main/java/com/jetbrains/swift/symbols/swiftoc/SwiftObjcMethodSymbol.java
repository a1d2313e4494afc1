/*
 * Models an Objective-C method as a Swift method. The callable base holds the project, the
 * Objective-C symbol, the converted name and the containing type symbol, and this class fixes the
 * kind to method and the language to Objective-C. An async companion can be attached after
 * construction through the setter; it is stored and handed back unchanged, so whoever builds the
 * symbol decides whether one exists.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.*;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C method seen from Swift under its converted name ({@code doSomething(with:)}).
 */
public class SwiftObjcMethodSymbol extends SwiftObjcCallableSymbol implements SwiftFunctionSymbol {
  public SwiftObjcMethodSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name, @NotNull SwiftTypeSymbol containingClass) {
    super(project, delegate, name, containingClass);
  }

  public SwiftObjcMethodSymbol() {
  }

  /**
   * Starts null and stays null unless setAsyncCompanionSymbol is called; the no-argument
   * constructor leaves it null as well.
   */
  @Nullable private SwiftMemberSymbol myAsyncCompanionSymbol;

  /**
   * The async form Swift imports beside a method with a completion handler ({@code fetch() async throws -> Data}
   * beside {@code fetch(completionHandler:)}); null where there is none.
   */
  @Nullable
  public SwiftMemberSymbol getAsyncCompanionSymbol() {
    return myAsyncCompanionSymbol;
  }

  public void setAsyncCompanionSymbol(@Nullable SwiftMemberSymbol asyncCompanionSymbol) {
    myAsyncCompanionSymbol = asyncCompanionSymbol;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.method;
  }

  /**
   * Repeats the inherited method only to narrow its declared return type to SwiftFunctionType; the
   * value is the inherited one.
   */
  @NotNull
  @Override
  public SwiftFunctionType getSwiftDeclaredType() {
    return super.getSwiftDeclaredType();
  }

  /**
   * Reports Objective-C, the language of the declaration the symbol stands for, even though Swift
   * code reaches it.
   */
  @NotNull
  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }
}
