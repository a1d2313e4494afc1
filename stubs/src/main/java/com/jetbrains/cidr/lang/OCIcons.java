// Stand-in for the C-family engine: icon markers (const, static, test) put over a symbol's icon; blank here.
package com.jetbrains.cidr.lang;

import javax.swing.Icon;

public final class OCIcons {
  private OCIcons() {
  }

  public static Icon getConstIcon(Icon base) {
    return base;
  }

  public static Icon getStaticIcon(Icon base) {
    return base;
  }

  public static Icon getTestIcon(Icon base) {
    return base;
  }
}
