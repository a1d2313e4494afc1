/*
 * Presents an Objective-C method symbol as a read-only Swift property that is always async and,
 * when built with the throws flag, also throwing. Staticness and declaration specifiers are
 * derived on each call from the wrapped method's static and optional flags, so they follow the
 * delegate and are not stored.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class SwiftObjcAsyncPropertySymbol extends SwiftObjcFieldSymbol {
  /**
   * Set only by the full constructor; the no-argument constructor leaves it false, so such an
   * instance reports plain ASYNC.
   */
  private boolean myIsThrows = false;

  public SwiftObjcAsyncPropertySymbol(@NotNull Project project,
                                      @NotNull OCMethodSymbol symbol,
                                      @NotNull String name,
                                      @NotNull SwiftTypeSymbol containingClass,
                                      @NotNull SwiftType type,
                                      boolean isThrows) {
    super(project, symbol, name, containingClass, type);
    myIsThrows = isThrows;
  }

  @Deprecated
  public SwiftObjcAsyncPropertySymbol() {
  }

  /**
   * Narrows the inherited delegate to OCMethodSymbol so the methods below can read isStatic and
   * isOptional from it.
   */
  @Override
  public @NotNull OCMethodSymbol getRawDelegate() {
    //noinspection ConstantConditions
    return (OCMethodSymbol)super.getRawDelegate();
  }

  @Override
  public @NotNull SwiftStaticness getStaticness() {
    // A static Objective-C method becomes a class-level Swift property (CLASS), not STATIC; any
    // other method maps to NOT_STATIC.
    return getRawDelegate().isStatic() ? SwiftStaticness.CLASS : SwiftStaticness.NOT_STATIC;
  }

  @Override
  public @NotNull SwiftModifierInfo getModifiers() {
    // Always GET, so the property is exposed with a getter and no setter.
    return SwiftModifierInfo.GET;
  }

  @Override
  public @NotNull SwiftAsyncThrowsKind getAsyncThrowsKind() {
    // Both results are async; the flag only decides whether throws is added.
    return myIsThrows ? SwiftAsyncThrowsKind.ASYNC_THROWS : SwiftAsyncThrowsKind.ASYNC;
  }

  @Override
  public @NotNull SwiftAttributesInfo getSwiftAttributes() {
    OCMethodSymbol rawDelegate = getRawDelegate();

    // OPEN and DYNAMIC are always present; for example, a static optional delegate yields OPEN,
    // DYNAMIC, OPTIONAL and CLASS.
    EnumSet<SwiftDeclarationSpecifiers> specifiers = EnumSet.of(SwiftDeclarationSpecifiers.OPEN, SwiftDeclarationSpecifiers.DYNAMIC);
    if (rawDelegate.isOptional()) {
      specifiers.add(SwiftDeclarationSpecifiers.OPTIONAL);
    }
    if (rawDelegate.isStatic()) {
      specifiers.add(SwiftDeclarationSpecifiers.CLASS);
    }

    return SwiftAttributesInfo.create(specifiers);
  }
}
