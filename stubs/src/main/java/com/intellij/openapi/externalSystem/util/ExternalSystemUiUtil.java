// Stand-in for the IDE platform: layout constraints of the external-system settings pages.
package com.intellij.openapi.externalSystem.util;

import com.intellij.util.ui.GridBag;

public final class ExternalSystemUiUtil {
  private ExternalSystemUiUtil() {
  }

  public static GridBag getLabelConstraints(int indentLevel) {
    return new GridBag().anchor(java.awt.GridBagConstraints.WEST);
  }

  public static GridBag getFillLineConstraints(int indentLevel) {
    return new GridBag().weightx(1).coverLine();
  }

  public static void disposeUi(Object control) {
  }
}
