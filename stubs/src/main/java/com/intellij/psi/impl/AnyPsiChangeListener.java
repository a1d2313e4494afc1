// Stand-in for the IDE platform: told before and after any PSI change.
package com.intellij.psi.impl;

public interface AnyPsiChangeListener {
  default void beforePsiChanged(boolean isPhysical) {
  }

}
