package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files the project settings editors are opened on, one per project, keyed by the project's location hash. A
 * project's file is there once its settings editor has been set up for it.
 */
public final class XCProjectSettingsVirtualFileSystem {
  private static final XCProjectSettingsVirtualFileSystem INSTANCE = new XCProjectSettingsVirtualFileSystem();

  private final Map<String, VirtualFile> myFiles = new ConcurrentHashMap<>();

  @NotNull
  public static XCProjectSettingsVirtualFileSystem getInstance() {
    return INSTANCE;
  }

  /** The settings file of the project with that location hash; null where none was set up. */
  @Nullable
  public VirtualFile findFileByPath(@NotNull String locationHash) {
    return myFiles.get(locationHash);
  }
}
