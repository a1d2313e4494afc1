// Stand-in for the C-family engine: a file-system listener that collects the files its events change.
package com.jetbrains.cidr;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class VirtualFileChangeListener {
  private final boolean myCoalesceChangesWithSameName;
  private final List<VirtualFile> myChangedFiles = new ArrayList<>();
  private final Set<String> myChangedNames = new LinkedHashSet<>();

  protected VirtualFileChangeListener(boolean coalesceChangesWithSameName) {
    myCoalesceChangesWithSameName = coalesceChangesWithSameName;
  }

  /** Records a changed file; with coalescing, a second change of a file of the same name is dropped. */
  protected void triggerFileChanged(VirtualFile file, VFileEvent event) {
    if (myCoalesceChangesWithSameName && !myChangedNames.add(file.getName())) return;
    myChangedFiles.add(file);
  }

  public List<VirtualFile> getChangedFiles() {
    return myChangedFiles;
  }
}
