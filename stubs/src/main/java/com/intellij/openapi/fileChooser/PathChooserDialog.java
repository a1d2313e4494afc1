// Stand-in for the IDE platform: a path chooser dialog. There is no screen here: nothing is chosen.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.util.List;

public interface PathChooserDialog {
  void choose(VirtualFile toSelect, Consumer<? super List<VirtualFile>> callback);
}
