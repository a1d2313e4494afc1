// Stand-in for the IDE platform: the base of PSI classes with user data and icons.
package com.intellij.psi.impl;

import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.Icon;

public abstract class ElementBase extends UserDataHolderBase implements Iconable {
  @Override
  public Icon getIcon(int flags) {
    Icon icon = getElementIcon(flags);
    return icon != null ? icon : getBaseIcon();
  }

  protected Icon getElementIcon(int flags) {
    return null;
  }

  protected Icon getBaseIcon() {
    return null;
  }
}
