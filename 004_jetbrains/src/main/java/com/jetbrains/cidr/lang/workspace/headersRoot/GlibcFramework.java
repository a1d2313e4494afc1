/*
 * Exposes the glibc module map that ships with the configured Swift toolchain as a headers search
 * root. The module map path is fixed when the object is built, by appending a Linux x86_64
 * relative path to SwiftSettings' toolchain directory. That path is handed out both as a
 * VirtualFile and to module-map lookup, whose paths resolve against the filesystem root.
 */
package com.jetbrains.cidr.lang.workspace.headersRoot;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;
import com.jetbrains.cidr.modulemap.resolve.ModuleMapDefaultPathResolver;
import com.jetbrains.cidr.modulemap.resolve.ModuleMapPathResolver;
import com.jetbrains.swift.SwiftSettings;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides Linux 'glibc' framework dynamically from installed Swift toolchain
 */
public class GlibcFramework extends HeadersSearchRoot {
  /**
   * Computed once per instance, so a later toolchain change is not picked up by an existing
   * instance; if getToolchainDir() returns null, java.io.File uses the child string alone, giving
   * the absolute /usr/lib/swift/... path.
   */
  @NotNull
  private final File moduleMapFile = new File(SwiftSettings.getInstance().getToolchainDir(),
                                              "/usr/lib/swift/linux/x86_64/glibc.modulemap");

  public GlibcFramework(@NotNull Project project) {
    super(project);
  }

  public VirtualFile getVirtualFile() {
    // Refreshing VFS lookup of the module map, null when the file is not on disk.
    return VfsUtil.findFileByIoFile(moduleMapFile, true);
  }

  @Override
  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    return false;
  }

  @Override
  protected @Nullable File findModuleMapFile() {
    return moduleMapFile;
  }

  @Override
  @NotNull
  protected ModuleMapPathResolver createModuleMapPathResolver() {
    // Falls back to an empty in-memory file when the VFS cannot find "/", so the resolver always
    // gets a non-null root.
    VirtualFile rootFile = VfsUtil.findFileByIoFile(new File("/"), true);
    if (rootFile == null) {
      rootFile = new LightVirtualFile();
    }
    return new ModuleMapDefaultPathResolver(rootFile);
  }
}
