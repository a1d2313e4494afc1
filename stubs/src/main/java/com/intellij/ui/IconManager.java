// Stand-in for the IDE platform: loads the icons of a plug-in by resource path (blank placeholders when missing).
package com.intellij.ui;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon loadRasterizedIcon(String path, ClassLoader classLoader, int cacheKey, int flags) {
    java.net.URL url = classLoader.getResource(path.startsWith("/") ? path.substring(1) : path);
    if (url != null) return new javax.swing.ImageIcon(url);
    return IconLoader.getIcon(path, IconManager.class);
  }

  /** A blank placeholder for the platform icon. */
  public Icon getPlatformIcon(PlatformIcons id) {
    return IconLoader.getIcon("/platform/" + id.name() + ".svg", IconManager.class);
  }

  /** An icon shown as the placeholder until evaluated; evaluation here happens at once, the placeholder where it gives none. */
  public <T> Icon createDeferredIcon(Icon base, T param, java.util.function.Function<? super T, ? extends Icon> evaluator) {
    Icon evaluated = evaluator.apply(param);
    return evaluated != null ? evaluated : base;
  }

  public RowIcon createRowIcon(int iconCount) {
    return new RowIcon(iconCount);
  }

  public RowIcon createRowIcon(Icon... icons) {
    return new RowIcon(icons);
  }
}
