/*
 * Gives editor tabs for library module files a title and a tooltip, both taken from the module's
 * presentable text. For any other file, both methods return null so the default text applies.
 * Being DumbAware, it is also consulted while indexing runs.
 */
package com.jetbrains.swift.module;

import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil;
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleTabTitleProvider implements EditorTabTitleProvider, DumbAware {

  @Nullable
  @Override
  public String getEditorTabTitle(@NotNull Project project, @NotNull VirtualFile file) {
    // Uses the same check and text as the tooltip below, so title and tooltip always match.
    if (SwiftModuleIOCacheUtils.isLibraryModuleFile(file)) {
      return SwiftModuleUtil.getModulePresentableText(file);
    }
    return null;
  }

  @Nullable
  @Override
  public String getEditorTabTooltipText(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    if (SwiftModuleIOCacheUtils.isLibraryModuleFile(virtualFile)) {
      return SwiftModuleUtil.getModulePresentableText(virtualFile);
    }
    return null;
  }
}
