/*
 * Presents a Swift property declaration as an Objective-C property symbol. Every constructor
 * argument, including the optional flag and value attribute maps, is forwarded unchanged to the
 * base property implementation. Substitution produces another instance of this class, and the PSI
 * lookup always targets SwiftSymbolDeclarator, with Swift as the language.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbolImpl;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftPropertySymbol extends OCPropertySymbolImpl implements OCSwiftSymbol{

  @Deprecated
  public OCSwiftPropertySymbol() {
  } // Make persister happy

  public OCSwiftPropertySymbol(VirtualFile containingFile,
                               long startOffset,
                               String name,
                               @NotNull List<String> attrList,
                               OCClassSymbol containingClass,
                               @NotNull OCType type,
                               boolean isOptional,
                               @Nullable EnumSet<OCPropertySymbol.FlagAttribute> flagAttributes,
                               @Nullable EnumMap<OCPropertySymbol.ValueAttribute,String> valueAttributes) {
    // flagAttributes and valueAttributes may be null; how a null is interpreted is left to the
    // base class.
    super(containingFile, startOffset, name, attrList, containingClass, type, isOptional, flagAttributes, valueAttributes);
  }

  /**
   * Unlike the substitution constructors of the other Swift symbol classes here, this one is
   * public. Callers can therefore substitute directly without going through cloneWithSubstitution.
   */
  public OCSwiftPropertySymbol(@NotNull OCSwiftPropertySymbol origin, @NotNull OCTypeSubstitution substitution) {
        super(origin, substitution);
  }

  @NotNull
  @Override
  public OCSwiftPropertySymbol cloneWithSubstitution(@NotNull OCTypeSubstitution substitution) {
    return new OCSwiftPropertySymbol(this, substitution);
  }

  @NotNull
  @Override
  public Class<? extends PsiElement> getPsiElementClass() {
    // The same declarator class is returned for every property, however the symbol was built.
    return SwiftSymbolDeclarator.class;
  }

  @NotNull
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }
}
