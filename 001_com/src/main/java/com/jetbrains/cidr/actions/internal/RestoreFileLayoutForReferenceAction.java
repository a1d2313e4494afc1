/*
 * Recreates on disk the directories and empty files that the selected Xcode project references
 * point to. actionPerformed passes each selected reference to restoreFileLayout, which walks
 * groups recursively, creates whatever is missing and collects every resolved path. Those paths
 * then go to a single local file system refresh. update enables the action only when
 * getSelectedReferences returns a non-empty list, which happens only when every selected element
 * is a PBXReference.
 */
package com.jetbrains.cidr.actions.internal;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RestoreFileLayoutForReferenceAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    final ArrayList<File> files = new ArrayList<File>();
    for (PBXReference pbxReference : getSelectedReferences(e)) {
      restoreFileLayout(pbxReference, files);
    }
    LocalFileSystem.getInstance().refreshIoFiles(files, true, false, null);
  }

  private static void restoreFileLayout(@NotNull PBXReference ref, ArrayList<File> files) {
    final String path = ref.resolvePath();
    // A reference whose path cannot be resolved is skipped, and for a group so are all its
    // children.
    if (path == null) return;

    final File file = new File(path);
    // The path is collected even if it already exists, so the refresh covers it too.
    files.add(file);

    // A group's own directory is created before its children are visited.
    if (ref instanceof PBXGroup) {
      if (!file.exists()) {
        FileUtil.createDirectory(file);
      }
      for (PBXReference child : ((PBXGroup)ref).getChildren()) {
        restoreFileLayout(child, files);
      }
    }
    else if (!file.exists() && (ref instanceof PBXFileReference)) {
      if (ref.isDirectoryRef()) {
        FileUtil.createDirectory(file);
      }
      else {
        // The file is attempted only when createDirectory reports success for the parent. An
        // IOException from createNewFile is swallowed, so that path is still refreshed but nothing
        // is created there.
        if (FileUtil.createDirectory(file.getParentFile())) {
          try {file.createNewFile();} catch (IOException ignore){}
        }
      }
    }
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(!getSelectedReferences(e).isEmpty());
  }

  private static Collection<PBXReference> getSelectedReferences(AnActionEvent e) {
    final Object[] selectedElements = e.getData(OCDataKeys.SELECTED_ELEMENTS);

    if (selectedElements == null) return Collections.emptyList();

    List<PBXReference> elements = ContainerUtil.map(selectedElements, new Function<Object, PBXReference>() {
      @Override
      public PBXReference fun(Object o) {
        return o instanceof PBXReference ? (PBXReference)o : null;
      }
    });
    ContainerUtil.removeAll(elements, (PBXReference)null);
    // With a mixed selection, for example three elements of which two are references, two remain
    // after the nulls are removed. The lengths then differ, so the empty list is returned and the
    // action is disabled.
    return elements.size() == selectedElements.length ? elements : Collections.<PBXReference>emptyList();
  }
}
