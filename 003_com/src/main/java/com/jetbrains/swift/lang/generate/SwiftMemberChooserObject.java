/*
 * Wraps one Swift member symbol, the type it is grouped under and a substitutor as an entry in a
 * member chooser, together with flags that callers set to describe how the member should be
 * generated. These flags cover implement or override, optional, synthetic initializer, required or
 * override keyword, setter and access levels. An entry can be linked to a preferred alternative,
 * and linking folds this entry's access levels and keyword or setter needs into the entry at the
 * end of that chain. Equality depends on symbol and group, the display text is built lazily from
 * the symbol, and the parent node is either the containing type or the group.
 */
package com.jetbrains.swift.lang.generate;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftMemberChooserObject extends MemberChooserObjectBase implements ClassMember {
  @NotNull private final SwiftTypeSymbol myGroup;
  @NotNull private final SwiftMemberSymbol mySymbol;

  private boolean myImplement = false;
  private boolean myOverride = false;
  private boolean myOptional = false;
  private boolean mySatisfiedBySyntheticInitializer = false;
  private boolean myNeedsRequiredKeyword = false;
  private boolean myNeedsOverrideKeyword = false;
  private boolean myNeedsSetter = false;
  @NotNull private SwiftAccessLevels myAccessLevels;
  @NotNull private final SwiftSubstitutor mySubstitutor;
  /**
   * Set only through setPreferredAlternative, which stores the last entry of the given entry's
   * chain at call time rather than the entry itself.
   */
  @Nullable private SwiftMemberChooserObject preferredAlternative;

  /**
   * Cached on the first getText call and never recomputed afterwards.
   */
  private @NlsContexts.Label String myText;

  public SwiftMemberChooserObject(@NotNull SwiftTypeSymbol group,
                                  @NotNull SwiftMemberSymbol symbol,
                                  @NotNull SwiftSubstitutor substitutor) {
    // The base text is null because getText is overridden to build the label from the symbol.
    super(null, symbol.getIcon(symbol.getProject()));
    myGroup = group;
    mySymbol = symbol;
    // Starts from the symbol's own levels and can be replaced later, either by setAccessLevels or
    // by a merge when another entry picks this one as its alternative.
    myAccessLevels = SwiftAccessControlUtils.getAccessLevels(symbol);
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
    this.mySatisfiedBySyntheticInitializer = satisfiedBySyntheticInitializer;
  }

  @NotNull
  public SwiftTypeSymbol getGroup() {
    return myGroup;
  }

  @NotNull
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
    this.myNeedsRequiredKeyword = needsRequiredKeyword;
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
  public SwiftAccessLevels getAccessLevels() {
    return myAccessLevels;
  }

  public void setAccessLevels(@NotNull SwiftAccessLevels accessLevels) {
    myAccessLevels = accessLevels;
  }

  @Nullable
  public SwiftMemberChooserObject getPreferredAlternative() {
    return preferredAlternative;
  }

  public void setPreferredAlternative(@Nullable SwiftMemberChooserObject preferredAlternative) {
    // Passing null only clears the link and leaves every other entry untouched.
    if (preferredAlternative != null) {
      // Walks to the end of the chain so merged data lands on a single entry; for example, if A
      // points to B and B to C, calling this with A stores and updates C.
      while (preferredAlternative.preferredAlternative != null) {
        preferredAlternative = preferredAlternative.preferredAlternative;
      }

      // If the chain ends at this entry, linking would form a cycle, so the error is logged and
      // the existing link is kept.
      if (preferredAlternative == this) {
        OCLog.LOG.error("Assigning self as preferred alternative");
        return;
      }

      SwiftAccessLevels mergedLevels;
      // If both entries need setters, the target's levels are fully promoted by this entry's
      // levels. If only this entry needs a setter, this entry's levels, with their setter, get a
      // promoted getter from the target's levels. Otherwise the target keeps its levels and only
      // its getter is promoted.
      if (myNeedsSetter && preferredAlternative.myNeedsSetter) {
        mergedLevels = preferredAlternative.myAccessLevels.promote(myAccessLevels);
      }
      else if (myNeedsSetter) {
        mergedLevels = myAccessLevels.promoteGetter(preferredAlternative.myAccessLevels);
      }
      else {
        mergedLevels = preferredAlternative.myAccessLevels.promoteGetter(myAccessLevels);
      }

      preferredAlternative.myAccessLevels = mergedLevels;
      // These flags are OR-merged, so a target's flags can only switch on, never off.
      preferredAlternative.myNeedsSetter |= myNeedsSetter;
      preferredAlternative.myNeedsRequiredKeyword |= myNeedsRequiredKeyword;
      preferredAlternative.myNeedsOverrideKeyword |= myNeedsOverrideKeyword;
    }
    this.preferredAlternative = preferredAlternative;
  }

  @NotNull
  public SwiftSubstitutor getSubstitutor() {
    return mySubstitutor;
  }

  @NotNull
  public String getText() {
    // The symbol's presentation is read only once, so a later change to it does not alter the
    // text.
    if (myText == null) {
      myText = getPresentationName(mySymbol);
    }
    return myText;
  }

  @NotNull
  @NlsSafe
  private static String getPresentationName(@NotNull SwiftMemberSymbol symbol) {
    if (symbol instanceof SwiftExtensionSymbol) {
      return symbol.getName();
    }

    // A property shows its name plus ": " and its type text when a type is known; for example, a
    // property named count with type text Int gives "count: Int", and without a type just "count".
    if (symbol instanceof SwiftPropertySymbol) {
      SwiftType type = symbol.getSwiftType();
      return symbol.getName() + (type == null ? "" : ": " + type.getPresentableText());
    }

    return symbol.getPresentableName();
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }

    if (!(object instanceof SwiftMemberChooserObject)) {
      return false;
    }

    // Substitutor and flags play no part in equality; two entries match only when both symbol and
    // group are equal.
    if (!mySymbol.equals(((SwiftMemberChooserObject)object).getSymbol())) {
      return false;
    }

    if (!myGroup.equals(((SwiftMemberChooserObject)object).getGroup())) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Hashing on the symbol alone stays consistent with equals, because equal entries always share
    // an equal symbol.
    return mySymbol.hashCode();
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    // Callables and properties nest under their containing type, and other members nest under the
    // group. Null is returned when a callable or property has no containing type, or when the
    // member is the group itself.
    if (mySymbol instanceof SwiftCallableSymbol || mySymbol instanceof SwiftPropertySymbol) {
      @Nullable SwiftTypeSymbol classSymbol = mySymbol.getContainingTypeSymbol();
      if (classSymbol != null) {
        // Parent node entries always carry an empty substitutor.
        return new SwiftMemberChooserObject(myGroup, classSymbol, SwiftSubstitutor.EMPTY);
      }
    }
    else if (!mySymbol.equals(myGroup)) {
      return new SwiftMemberChooserObject(myGroup, myGroup, SwiftSubstitutor.EMPTY);
    }

    return null;
  }

  @Override
  public String toString() {
    return mySymbol.toString();
  }
}
