/*
 * Keeps the project's file symbol tables cache in step with frameworks and linked projects as they
 * are added or removed. A framework enters the cache through its main file but leaves it by
 * dropping everything under its root. A linked project adds and removes only its header files,
 * picked by file name.
 */
package com.jetbrains.cidr.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class to bind framework and linked project loading and unloading with the file symbol tables cache
 */
public class AppCodeFileSymbolTablesCacheUtil {
  public static void addFramework(@NotNull Project project, @Nullable VirtualFile frameworkRoot) {
    // Only the framework's main file is registered here, not the rest of the root.
    FileSymbolTablesCache.getInstance(project).addFileToCache(AppleFramework.getFrameworkMainFile(frameworkRoot));
  }

  public static void removeFramework(@NotNull Project project,
                                     @Nullable VirtualFile frameworkRoot) {
    // Removal drops all cached children of the root, which covers more than the single main file
    // that was added.
    FileSymbolTablesCache.getInstance(project).removeAllChildrenFromCache(frameworkRoot);
  }


  public static void addLinkedProject(@Nullable PBXProjectFile linkedProject) {
    // A null linked project does nothing; otherwise the cache belongs to the project that owns the
    // linked project file.
    if (linkedProject == null) {
      return;
    }

    FileSymbolTablesCache.getInstance(linkedProject.getProject())
      .addFilesToCache(ContainerUtil.filter(linkedProject.getFiles(), new Condition<VirtualFile>() {
        @Override
        public boolean value(VirtualFile file) {
          // Files are selected by name alone, so source files are never cached this way.
          return OCFileTypeHelpers.isHeaderFile(file.getName());
        }
      }));
  }

  public static void removeLinkedProject(@Nullable PBXProjectFile linkedProject) {
    if (linkedProject == null) {
      return;
    }

    FileSymbolTablesCache.getInstance(linkedProject.getProject())
      .removeFilesFromCache(ContainerUtil.filter(linkedProject.getFiles(), new Condition<VirtualFile>() {
        @Override
        public boolean value(VirtualFile file) {
          return OCFileTypeHelpers.isHeaderFile(file.getName());
        }
      }));
  }
}
