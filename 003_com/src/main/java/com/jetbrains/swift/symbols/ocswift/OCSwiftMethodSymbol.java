/*
 * Exposes a Swift declaration as an Objective-C method symbol so that Objective-C resolution can
 * find it, with Swift as its language. Construction forwards every argument to the base method
 * symbol, and substitution clones into this same subclass. getPsiElementClass picks the Swift PSI
 * type according to whether an original symbol was supplied.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbolImpl;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftMethodSymbol extends OCMethodSymbolImpl implements OCSwiftSymbol {

  @Deprecated
  public OCSwiftMethodSymbol() {
  } // Make persister happy

  public OCSwiftMethodSymbol(VirtualFile file,
                             long start,
                             @Nullable String name,
                             @NotNull List<String> attributes,
                             @NotNull OCClassSymbol parent,
                             boolean isStatic,
                             boolean isOptional,
                             boolean isVararg,
                             @NotNull OCType returnType,
                             @NotNull List<? extends OCMethodSymbol.SelectorPartSymbol> selectors,
                             @Nullable OCSymbol originalSymbol) {
    // The raw List cast lets a list typed with a wildcard over SelectorPartSymbol subclasses reach
    // the base constructor. Without it the compiler would reject the call as a generic mismatch.
    super(file, start, name, attributes, parent, isStatic, isOptional, isVararg, returnType, (List)selectors, originalSymbol);
  }

  private OCSwiftMethodSymbol(@NotNull OCSwiftMethodSymbol origin,
                              @NotNull OCTypeSubstitution substitution) {
    super(origin, substitution);
  }

  @NotNull
  @Override
  public OCSwiftMethodSymbol cloneWithSubstitution(@NotNull OCTypeSubstitution substitution) {
    // Returning the subclass keeps the Swift PSI class and the language on substituted copies.
    return new OCSwiftMethodSymbol(this, substitution);
  }

  @NotNull
  @Override
  public Class<? extends PsiElement> getPsiElementClass() {
    // With no original symbol, the PSI is looked up as SwiftCallableDeclaration. When an original
    // symbol was passed to the constructor, it is looked up as SwiftSymbolDeclarator instead.
    return getOriginalSymbol() == null ? SwiftCallableDeclaration.class : SwiftSymbolDeclarator.class;
  }

  @NotNull
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }
}
