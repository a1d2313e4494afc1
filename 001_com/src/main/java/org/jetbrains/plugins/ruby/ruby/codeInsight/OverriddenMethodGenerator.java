package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class OverriddenMethodGenerator {
  public static final ExtensionPointName<OverriddenMethodGenerator> EP_NAME =
      ExtensionPointName.create("org.jetbrains.plugins.ruby.overriddenMethodGenerator");

  // Return type of symbols that this extension handles.
  public abstract Type getSupportedType();

  // Create overridden method from supplied descriptor.
  @Nullable
  public abstract PsiElement generateOverriddenMethod(ClassMember descriptor, @NotNull LanguageLevel languageLevel);

  // Create descriptor which is understood by this extension
  @Nullable
  public abstract ClassMember createMemberToOverride(Symbol descriptor);

  // Determines whether this method chooser object is designed to be a container for others.
  public boolean isContainerNode(MemberChooserObject nodeObject) {
    return false;
  }


  // Delegates to extensions.
  // Returns null if no extension generated a method.
  @Nullable
  public static PsiElement generate(ClassMember descriptor, @NotNull LanguageLevel languageLevel) {
    // The first generator that returns a non-null element wins, so when several extensions accept
    // the same descriptor, their registration order decides which one generates the method.
    for (OverriddenMethodGenerator generator : Extensions.getExtensions(EP_NAME)) {
      PsiElement result = generator.generateOverriddenMethod(descriptor, languageLevel);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  // Delegates to extensions
  @Nullable
  public static ClassMember createMember(Symbol symbol) {
    // Same first-non-null rule as generate: the earliest registered extension that recognises the
    // symbol supplies the member.
    for (OverriddenMethodGenerator generator : Extensions.getExtensions(EP_NAME)) {
      ClassMember member = generator.createMemberToOverride(symbol);
      if (member != null) {
        return member;
      }
    }
    return null;
  }

  // Get all generator-related types.
  public static TypeSet getOverridableTypes() {
    // Plain methods are always overridable. Each extension widens the set by its supported type,
    // so with no extensions registered the result is just Types.METHODS.
    TypeSet types = Types.METHODS;
    for (OverriddenMethodGenerator generator : Extensions.getExtensions(EP_NAME)) {
      types = types.union(generator.getSupportedType());
    }
    return types;
  }
}
