// Stand-in for the IDE platform: the older keymap manager of a product, which takes its bundled keymaps (keymap files
// by name) from its providers.
package com.intellij.openapi.keymap.impl;

public abstract class GenericKeymapManager {
  protected abstract BundledKeymapProvider[] getProviders();
}
