// Stand-in for the IDE platform: the keymap files a plug-in bundles (by file name).
package com.intellij.openapi.keymap.impl;

import java.util.List;

public interface BundledKeymapProvider {
  List<String> getKeymapFileNames();
}
