/*
 * Registers one bundled keymap provider whose fixed list names the keymap files the generic keymap
 * manager loads. Adding or removing a bundled keymap means editing that list.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.keymap.impl.BundledKeymapProvider;
import com.intellij.openapi.keymap.impl.GenericKeymapManager;

import java.util.Arrays;
import java.util.List;

public class AppCodeKeymapManager extends GenericKeymapManager {
  @Override
  protected BundledKeymapProvider[] getProviders() {
    return new BundledKeymapProvider[] {
      new BundledKeymapProvider() {
        @Override
        public List<String> getKeymapFileNames() {
          // Arrays.asList returns a fixed-size list, so callers cannot add names to it.
          return Arrays.asList(
            "Keymap_Default.xml",
            "Keymap_Mac.xml",
            "Keymap_MacClassic.xml",
            "Keymap_Xcode.xml",
            "Keymap_VisualStudio.xml",
            "Keymap_ReSharper.xml",
            "Keymap_ReSharper_OSX.xml",
            "Keymap_Emacs.xml"
          );
        }
      }
    };
  }
}
