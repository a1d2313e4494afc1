/*
 * Declares the contract of an application-level cache of module contents held as virtual files.
 * Modules are stored with cacheModule, read back with readModule, and dropped by path or
 * wholesale. Callers can also test whether a file belongs to the cache, get its SDK info, or get
 * its path relative to the cache roots.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftModuleIOCache {
  /**
   * Resolved through the application's service registry, so every project shares one
   * implementation.
   */
  static @NotNull SwiftModuleIOCache getInstance() {
    return ApplicationManager.getApplication().getService(SwiftModuleIOCache.class);
  }

  @Nullable
  List<VirtualFile> readModule(@NotNull ModuleInfo moduleInfo);

  void cacheModule(@NotNull ModuleInfo moduleInfo, @NotNull SwiftModuleContent content, @NotNull Project project);

  void removeFromCache(@NotNull String filePath, @NotNull Project project);

  void clearCacheImmediately();

  void invalidate(boolean forceSync);

  /**
   * The contract promises false for a null file, so callers can pass a possibly missing virtual
   * file directly.
   */
  @Contract("null->false")
  boolean isInCache(@Nullable VirtualFile file);

  @NotNull
  SdkInfo getSDKInfoByCachedFile(@NotNull VirtualFile file);

  @NotNull
  List<VirtualFile> getRoots();

  @Nullable
  String getRelativePathToRoot(@NotNull VirtualFile file);
}
