package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.cidr.AppCodeBundle;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files the project settings editors are opened on, one per project, keyed by the project's location hash. A
 * project's file is made the first time it is asked for.
 */
public final class XCProjectSettingsVirtualFileSystem {
  private static final XCProjectSettingsVirtualFileSystem INSTANCE = new XCProjectSettingsVirtualFileSystem();

  private final Map<String, VirtualFile> myFiles = new ConcurrentHashMap<>();

  @NotNull
  public static XCProjectSettingsVirtualFileSystem getInstance() {
    return INSTANCE;
  }

  /** The settings file of the project with that location hash, the same file on each ask. */
  @NotNull
  public VirtualFile findFileByPath(@NotNull String locationHash) {
    return myFiles.computeIfAbsent(locationHash, hash -> new LightVirtualFile(AppCodeBundle.message("project.settings")));
  }
}
