/*
 * Hands out the alignment and wrap for the next child block. Each get() or wrap() call returns at
 * most one pending value and then clears it, so a value applies only to the next consumer. A
 * one-shot value set by setSingle wins over the ternary stack and the shared alignment. The shared
 * alignment and wrap are created once and reused, so every child marked with them lines up
 * together.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AlignmentWrapper {
  @Nullable
  private Alignment myAlignment;
  @NotNull
  private final SwiftTernaryAlignmentStack myAlignmentStack = new SwiftTernaryAlignmentStack();
  @Nullable
  private Alignment myNotSetAlignment;
  @Nullable
  private Wrap myWrap;
  @Nullable
  private Wrap myNotSetWrap;
  private boolean myAlignmentSet;
  private boolean myWrapSet;

  /**
   * Keeps any existing shared alignment, so all children marked between resets get the same
   * Alignment object.
   */
  public void setCommon() {
    if (myAlignment == null) {
      myAlignment = Alignment.createAlignment();
    }
    myAlignmentSet = true;
  }

  SwiftTernaryAlignmentStack getTernaryAlignmentStack() {
    return myAlignmentStack;
  }

  /**
   * Pushes an empty entry when no shared alignment exists yet; get() consults this stack before
   * the shared alignment.
   */
  public void pushCommonToTernaryStack() {
    if (myAlignment != null) {
      myAlignmentStack.push(myAlignment);
    }
    else {
      myAlignmentStack.push();
    }
  }

  public void setCommonWrap(int type, boolean wrapFirstElement) {
    // Reuses the current wrap if there is one, so the type and wrapFirstElement arguments matter
    // only on the first call.
    setWrap(myWrap != null ? myWrap : Wrap.createWrap(type, wrapFirstElement));
  }

  public void setWrap(@NotNull Wrap wrap) {
    myWrap = wrap;
    myWrapSet = true;
  }

  public void setSingle(@NotNull Alignment alignment, @Nullable Wrap wrap) {
    myNotSetAlignment = alignment;
    myNotSetWrap = wrap;
  }

  @Nullable
  public Alignment get() {
    // One-shot alignment from setSingle, returned once and then cleared.
    if (myNotSetAlignment != null) {
      Alignment result = myNotSetAlignment;
      myNotSetAlignment = null;
      return result;
    }
    if (!myAlignmentStack.isEmpty()) {
      // Clears the flag even though the stack value is returned, so a pending common alignment is
      // used up here too.
      myAlignmentSet = false;
      return myAlignmentStack.get();
    }
    if (myAlignmentSet) {
      myAlignmentSet = false;
      return myAlignment;
    }
    return null;
  }

  @Nullable
  public Wrap wrap() {
    if (myNotSetWrap != null) {
      Wrap result = myNotSetWrap;
      myNotSetWrap = null;
      return result;
    }
    if (myWrapSet) {
      myWrapSet = false;
      return myWrap;
    }
    return null;
  }
}
