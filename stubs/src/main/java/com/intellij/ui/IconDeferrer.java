// Stand-in for the IDE platform: computes an icon later (the host computes it at once).
package com.intellij.ui;

import javax.swing.Icon;
import java.util.function.Function;

public class IconDeferrer {
  private static final IconDeferrer INSTANCE = new IconDeferrer();

  public static IconDeferrer getInstance() {
    return INSTANCE;
  }

  public <T> Icon defer(Icon base, T param, Function<? super T, ? extends Icon> evaluator) {
    Icon icon = evaluator.apply(param);
    return icon != null ? icon : base;
  }

}
