// Stand-in for the IDE platform: gives the module/library location of a list item (plugin.xml moduleRendererFactory; the first that handles the item).
package com.intellij.ide.util;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.TextWithIcon;

public abstract class ModuleRendererFactory {
  public static final ExtensionPointName<ModuleRendererFactory> EP_NAME = ExtensionPointName.create("com.intellij.moduleRendererFactory");

  private static final ModuleRendererFactory DEFAULT = new ModuleRendererFactory() {
    @Override
    public TextWithIcon getModuleTextWithIcon(Object element) {
      return null;
    }
  };

  public static ModuleRendererFactory findInstance(Object element) {
    for (ModuleRendererFactory factory : EP_NAME.getExtensionList()) {
      if (factory.handles(element)) return factory;
    }
    return DEFAULT;
  }

  protected boolean handles(Object element) {
    return true;
  }

  public abstract TextWithIcon getModuleTextWithIcon(Object element);
}
