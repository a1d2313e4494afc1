/*
 * Holds alignment and wrap values that are handed out one read at a time while formatting blocks
 * are built. A pending single value, set through setSingle or setForVarGroups, is returned once by
 * get or wrap and then cleared. Failing that, a common value, created lazily and kept for reuse,
 * is returned once for each setCommon or setCommonWrap call. With nothing pending, get and wrap
 * return null.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AlignmentWrapper {
  private Alignment myAlignment;
  private Alignment myNotSetAlignment;
  private Wrap myWrap;
  private Wrap myNotSetWrap;
  private boolean myAlignmentSet;
  private boolean myWrapSet;

  /**
   * The shared Alignment is created only on the first call, so every block that reads it after a
   * setCommon lines up with the others.
   */
  public void setCommon() {
    if (myAlignment == null) {
      myAlignment = Alignment.createAlignment();
    }
    myAlignmentSet = true;
  }

  public void setCommonWrap(int type, boolean wrapFirstElement) {
    if (myWrap == null) {
      myWrap = Wrap.createWrap(type, wrapFirstElement);
    }
    myWrapSet = true;
  }

  public void setSingle(Block block) {
    myNotSetAlignment = block.getAlignment();
    myNotSetWrap = block.getWrap();
  }

  public void setSingle(@NotNull Alignment alignment, @Nullable Wrap wrap) {
    myNotSetAlignment = alignment;
    myNotSetWrap = wrap;
  }

  public void setForVarGroups(@NotNull Alignment alignment) {
    // Each call creates a fresh NORMAL wrap that does not wrap the first element.
    setSingle(alignment, Wrap.createWrap(WrapType.NORMAL, false));
  }

  @Nullable
  public Alignment get() {
    if (myNotSetAlignment != null) {
      Alignment tmp = myNotSetAlignment;
      myNotSetAlignment = null;
      return tmp;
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
      Wrap tmp = myNotSetWrap;
      myNotSetWrap = null;
      return tmp;
    }
    if (myWrapSet) {
      myWrapSet = false;
      return myWrap;
    }
    return null;
  }
}
