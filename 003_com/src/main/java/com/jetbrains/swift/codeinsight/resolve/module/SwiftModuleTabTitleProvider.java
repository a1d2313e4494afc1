/*
 * Leaves editor tab titles unchanged but gives module files a tooltip with their presentable
 * module text.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleTabTitleProvider implements EditorTabTitleProvider {

  @Override
  public @Nullable String getEditorTabTitle(@NotNull Project project, @NotNull VirtualFile file) {
    // Null keeps the default title for every file.
    return null;
  }

  @Override
  public @Nullable String getEditorTabTooltipText(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    if (SwiftModuleUtil.isModuleFile(virtualFile)) {
      return SwiftModuleUtil.getModulePresentableText(virtualFile);
    }
    // Other files get null, so their tooltip stays with other providers.
    return null;
  }
}
