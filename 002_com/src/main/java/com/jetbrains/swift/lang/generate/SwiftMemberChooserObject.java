/*
 * Wraps one Swift member symbol as a row of the member chooser, together with the generation
 * options a caller sets on it. These options are whether the member is to be implemented or
 * overridden or is optional, whether it needs the required or override keyword or a setter, and
 * any extra specifiers and attributes. All flags start false; the access modifiers start as the
 * symbol's modifiers restricted by those of the implementing type. setPreferredAlternative folds
 * one candidate's access and setter needs into another. Rows are labelled lazily from the symbol
 * and compare equal by symbol and group, and getParentNodeDelegate builds the type row a member is
 * nested under.
 */
package com.jetbrains.swift.lang.generate;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.psi.PsiFile;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftMemberChooserObject extends MemberChooserObjectBase implements ClassMember {

  @Nullable
  private final PsiFile myFile;
  /**
   * The type receiving the generated code; it limits the initial access modifiers and is carried
   * into parent rows.
   */
  private final SwiftTypeSymbol myImplType;
  @NotNull
  private final SwiftTypeSymbol myGroup;
  private final SwiftMemberSymbol mySymbol;
  private boolean myImplement;
  private boolean myOverride;
  private boolean myOptional;
  private boolean mySatisfiedBySyntheticInitializer;
  private boolean myNeedsRequiredKeyword;
  private boolean myNeedsOverrideKeyword;
  private boolean myNeedsSetter;
  private @NotNull EnumSet<SwiftDeclarationSpecifiers> myAccessModifiers;
  private @NotNull EnumSet<SwiftDeclarationSpecifiers> myAdditionalDeclarationSpecifiers;
  private @NotNull List<SwiftSymbolAttribute> myAdditionalAttributes;
  private final SwiftSubstitutor mySubstitutor;
  /**
   * Another candidate that should receive this one's access and setter needs; see
   * setPreferredAlternative.
   */
  private @Nullable SwiftMemberChooserObject preferredAlternative;
  /**
   * Label cache filled by getText on first use.
   */
  private String myText;

  public SwiftMemberChooserObject(@NotNull SwiftTypeSymbol implType,
                                  @NotNull SwiftTypeSymbol group,
                                  @NotNull SwiftMemberSymbol symbol,
                                  @Nullable PsiFile file,
                                  @NotNull SwiftSubstitutor substitutor) {
    // No text is passed to the base class; getText supplies it from the symbol.
    super(null, symbol.getIcon());
    myImplement = false;
    myOverride = false;
    myOptional = false;
    mySatisfiedBySyntheticInitializer = false;
    myNeedsRequiredKeyword = false;
    myNeedsOverrideKeyword = false;
    myNeedsSetter = false;
    myImplType = implType;
    myGroup = group;
    mySymbol = symbol;
    myAccessModifiers = SwiftAccessControlUtils.restrict(SwiftAccessControlUtils.getAccessModifiers(implType),
                                                         SwiftAccessControlUtils.getAccessModifiers(symbol));
    myAdditionalDeclarationSpecifiers = EnumSet.noneOf(SwiftDeclarationSpecifiers.class);
    // The empty list cannot be added to, so attributes are replaced through
    // setAdditionalAttributes.
    myAdditionalAttributes = Collections.emptyList();
    myFile = file;
    mySubstitutor = substitutor;
  }

  public boolean isOptional() {
    return myOptional;
  }

  public void setOptional(boolean optional) {
    myOptional = optional;
  }

  public boolean isSatisfiedBySyntheticDefaultInitializer() {
    return mySatisfiedBySyntheticInitializer;
  }

  public void setSatisfiedBySyntheticDefaultInitializer(boolean satisfiedBySyntheticInitializer) {
    mySatisfiedBySyntheticInitializer = satisfiedBySyntheticInitializer;
  }

  @NotNull
  public SwiftTypeSymbol getGroup() {
    return myGroup;
  }

  public SwiftMemberSymbol getSymbol() {
    return mySymbol;
  }

  public boolean isImplement() {
    return myImplement;
  }

  public void setImplement(boolean implement) {
    myImplement = implement;
  }

  public boolean isOverride() {
    return myOverride;
  }

  public void setOverride(boolean override) {
    myOverride = override;
  }

  public boolean isNeedsRequiredKeyword() {
    return myNeedsRequiredKeyword;
  }

  public void setNeedsRequiredKeyword(boolean needsRequiredKeyword) {
    myNeedsRequiredKeyword = needsRequiredKeyword;
  }

  public boolean isNeedsOverrideKeyword() {
    return myNeedsOverrideKeyword;
  }

  public void setNeedsOverrideKeyword(boolean needsOverrideKeyword) {
    myNeedsOverrideKeyword = needsOverrideKeyword;
  }

  public boolean isNeedsSetter() {
    return myNeedsSetter;
  }

  public void setNeedsSetter(boolean needsSetter) {
    myNeedsSetter = needsSetter;
  }

  @NotNull
  public EnumSet<SwiftDeclarationSpecifiers> getAccessModifiers() {
    return myAccessModifiers;
  }

  public void setAccessModifiers(@NotNull EnumSet<SwiftDeclarationSpecifiers> accessModifiers) {
    myAccessModifiers = accessModifiers;
  }

  @NotNull
  public EnumSet<SwiftDeclarationSpecifiers> getAdditionalDeclarationSpecifiers() {
    return myAdditionalDeclarationSpecifiers;
  }

  public void setAdditionalDeclarationSpecifiers(@NotNull EnumSet<SwiftDeclarationSpecifiers> additionalDeclarationSpecifiers) {
    myAdditionalDeclarationSpecifiers = additionalDeclarationSpecifiers;
  }

  @NotNull
  public List<SwiftSymbolAttribute> getAdditionalAttributes() {
    return myAdditionalAttributes;
  }

  public void setAdditionalAttributes(@NotNull List<SwiftSymbolAttribute> additionalAttributes) {
    myAdditionalAttributes = additionalAttributes;
  }

  @Nullable
  public SwiftMemberChooserObject getPreferredAlternative() {
    return preferredAlternative;
  }

  public void setPreferredAlternative(@Nullable SwiftMemberChooserObject preferredAlternative) {
    // Stored even when null; null clears the link and merges nothing.
    this.preferredAlternative = preferredAlternative;

    if (preferredAlternative != null) {
      EnumSet<SwiftDeclarationSpecifiers> mergedModifiers;
      // Three cases. If both sides need a setter, the full modifiers are promoted. Otherwise only
      // the getter is promoted, and the side that needs a setter is passed first, with the
      // alternative first when neither does.
      if (myNeedsSetter && preferredAlternative.myNeedsSetter) {
        mergedModifiers = SwiftAccessControlUtils.promote(preferredAlternative.myAccessModifiers, myAccessModifiers);
      }
      else if (myNeedsSetter) {
        mergedModifiers = SwiftAccessControlUtils.promoteGetter(myAccessModifiers, preferredAlternative.myAccessModifiers);
      }
      else {
        mergedModifiers = SwiftAccessControlUtils.promoteGetter(preferredAlternative.myAccessModifiers, myAccessModifiers);
      }

      // The merge changes the alternative, not this object, so the alternative ends up at least as
      // accessible as the candidate it replaces.
      preferredAlternative.myAccessModifiers = mergedModifiers;
      // OR keeps the alternative's own setter need while adding this one's.
      preferredAlternative.myNeedsSetter |= myNeedsSetter;
    }
  }

  public SwiftSubstitutor getSubstitutor() {
    return mySubstitutor;
  }

  @NotNull
  public String getText() {
    // The symbol is final, so the label computed once stays valid.
    if (this.myText == null) {
      this.myText = getPresentationName(mySymbol);
    }
    return this.myText;
  }

  @NotNull
  private static String getPresentationName(@NotNull SwiftMemberSymbol symbol) {
    if (symbol instanceof SwiftExtensionSymbol) {
      return symbol.getName();
    }
    else if (symbol instanceof SwiftPropertySymbol) {
      SwiftType type = symbol.getSwiftType();
      // Gives "count: Int", or just "count" when the type is unknown; convertElementText later
      // reduces this form back to the name.
      return symbol.getName() + (type == null ? "" : ": " + type.getPresentableText());
    }
    return symbol.getPresentableName();
  }

  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    else if (!(object instanceof SwiftMemberChooserObject)) {
      return false;
    }
    else if (!mySymbol.equals(((SwiftMemberChooserObject)object).getSymbol())) {
      return false;
    }
    else if (!myGroup.equals(((SwiftMemberChooserObject)object).getGroup())) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Only the symbol is hashed, which stays consistent with equals because equal rows share a
    // symbol.
    return mySymbol.hashCode();
  }

  public MemberChooserObject getParentNodeDelegate() {
    // Members hang under their containing type, and the result is null when there is none.
    if (mySymbol instanceof SwiftCallableSymbol || mySymbol instanceof SwiftPropertySymbol) {
      SwiftTypeSymbol classSymbol = mySymbol.getContainingTypeSymbol();
      if (classSymbol != null) {
        // A fresh row is built on each call with an empty substitutor; equals on symbol and group
        // makes parents built for sibling members equal.
        return new SwiftMemberChooserObject(myImplType, myGroup, classSymbol, myFile, SwiftSubstitutor.EMPTY);
      }
    }
    else if (!mySymbol.equals(myGroup)) {
      return new SwiftMemberChooserObject(myImplType, myGroup, myGroup, myFile, SwiftSubstitutor.EMPTY);
    }
    return null;
  }

  public String toString() {
    // Delegates to the symbol, so the label text from getText is not used here.
    return mySymbol.toString();
  }
}
