/*
 * Creates on disk the directories and empty files that the selected Xcode project references point
 * to, then refreshes the local file system for them. The action works only when every selected
 * project view item is a PBXReference. actionPerformed passes each selected reference to
 * restoreFileLayout, which recurses into groups and adds every resolved path to one shared list. A
 * single refresh over that list runs after all references are processed.
 */
package com.jetbrains.cidr.actions.internal;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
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
  public RestoreFileLayoutForReferenceAction() {
    super(AppCodeBundle.messagePointer("xcode.action.restoreFileLayoutForReference"));
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // The update check runs on a background thread; getReferences only reads selection data from
    // the event.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Every resolved path goes into this list, including paths that already existed, so the one
    // refresh call afterwards covers the whole tree.
    ArrayList<File> modifiedFiles = new ArrayList<>();
    for (PBXReference ref : getReferences(e)) {
      restoreFileLayout(ref, modifiedFiles);
    }
    //noinspection unchecked
    LocalFileSystem.getInstance().refreshIoFiles(modifiedFiles, true, false, null);
  }

  /**
   * A reference whose path does not resolve is skipped together with its whole subtree. A group
   * gets a directory if one is missing and is always descended into. A file reference is acted on
   * only when its path is missing: a directory reference becomes a directory, and anything else
   * becomes an empty file once its parent directory exists.
   */
  private static void restoreFileLayout(@NotNull PBXReference ref, ArrayList<File> modifiedFiles) {
    String path = ref.resolvePath();
    if (path == null) {
      return;
    }

    File refFile = new File(path);
    modifiedFiles.add(refFile);

    if (ref instanceof PBXGroup) {
      if (!refFile.exists()) {
        FileUtil.createDirectory(refFile);
      }
      for (PBXReference child : ((PBXGroup)ref).getChildren()) {
        restoreFileLayout(child, modifiedFiles);
      }
    }
    else if (!refFile.exists() && ref instanceof PBXFileReference) {
      if (ref.isDirectoryRef()) {
        FileUtil.createDirectory(refFile);
      }
      else if (FileUtil.createDirectory(refFile.getParentFile())) {
        try {
          refFile.createNewFile();
        }
        catch (IOException ignored) {
        }
      }
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Enabled only when the selection is non-empty and consists entirely of references.
    e.getPresentation().setEnabled(!getReferences(e).isEmpty());
  }

  private static Collection<PBXReference> getReferences(AnActionEvent e) {
    Object[] selectedElements = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS);
    if (selectedElements == null) return Collections.emptyList();

    List<PBXReference> references = ContainerUtil.mapNotNull(
      selectedElements,
      o -> {
        Object value = AbstractProjectViewPane.extractValueFromNode(o);
        return value instanceof PBXReference ? (PBXReference)value : null;
      }
    );
    // All or nothing: with 3 selected items of which 2 are references, mapNotNull yields 2 and the
    // size check fails, so the result is empty and the action is disabled.
    return references.size() == selectedElements.length ? references : Collections.emptyList();
  }
}
