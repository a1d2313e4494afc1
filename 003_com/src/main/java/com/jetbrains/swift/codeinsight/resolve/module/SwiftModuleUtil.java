/*
 * Resolves facts about Swift module files: the module name, group info and SDK info. Files typed
 * as SwiftModuleFile or SwiftLibraryModuleFile answer from their own data; other files must
 * already sit in SwiftModuleIOCache, where they are read by their on-disk layout. In that layout
 * the parent directory's name is the module name. getModuleName(file, project) also covers
 * non-module files by asking SwiftResolveService through the file's PSI.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleUtil {

  @NotNull
  public static GroupInfo getGroupInfo(@NotNull final VirtualFile file) {
    // Precondition enforced only when assertions are on: the file must already be in the module IO
    // cache.
    assert SwiftModuleIOCache.getInstance().isInCache(file);
    if (file instanceof SwiftLibraryModuleFile) {
      final GroupInfo groupName = ((SwiftLibraryModuleFile)file).getGroupInfo();
      return groupName;
    }

    return getGroupNameImpl(file);
  }

  @NotNull
  private static GroupInfo getGroupNameImpl(@NotNull final VirtualFile file) {
    // Main versus group is decided purely by name: "Foo/Foo.x" is the main file of module Foo,
    // while "Foo/Bar.x" becomes Group("Bar").
    final String moduleName = getModuleNameImpl(file);
    final String fileName = file.getNameWithoutExtension();
    if (moduleName.equals(fileName)) {
      VirtualFile parentFile = file.getParent();
      // The main file reports groups only when a sibling "<module>.groups" file exists, e.g.
      // "Foo/Foo.groups".
      final boolean moduleHasGroups = parentFile.findChild(getModuleGroupsFileName(moduleName)) != null;
      return new GroupInfo.Main(moduleHasGroups);
    }
    return new GroupInfo.Group(fileName);
  }

  @NotNull
  @NlsSafe
  public static String getModuleGroupsFileName(@NotNull String moduleName) {
    return moduleName + ".groups";
  }

  @Nullable
  public static SdkInfo getSdkInfo(@NotNull final VirtualFile file) {
    // isModuleFile passes for SwiftModuleFile instances or files in the cache, so both branches
    // below are reachable.
    assert isModuleFile(file);
    if (file instanceof SwiftModuleFile) {
      final SdkInfo sdkInfo = ((SwiftModuleFile)file).getModuleInfo().getSdkInfo();
      return sdkInfo;
    }

    return getSDKInfoImpl(file);
  }

  @NotNull
  private static SdkInfo getSDKInfoImpl(@NotNull final VirtualFile file) {
    final SdkInfo info = SwiftModuleIOCache.getInstance().getSDKInfoByCachedFile(file);
    return info;
  }

  @NlsSafe
  private static @NotNull String getModuleNameImpl(@NotNull final VirtualFile file) {
    // Light files have no real parent directory, so the directory-based name below would be
    // meaningless for them.
    assert !(file instanceof LightVirtualFile) : "works only on real files from cache";
    VirtualFile parent = file.getParent();
    final String presentableName = parent.getName();
    return presentableName;
  }


  @NotNull
  @NlsSafe
  public static String getModuleName(@NotNull final VirtualFile file) {
    assert isModuleFile(file);
    if (file instanceof SwiftModuleFile) {
      final ModuleInfo moduleInfo = ((SwiftModuleFile)file).getModuleInfo();
      final String moduleName = moduleInfo.getName();
      return moduleName;
    }
    String presentableName = getModuleNameImpl(file);
    return presentableName;
  }

  @Contract("null->false")
  public static boolean isModuleFile(@Nullable VirtualFile file) {
    // The null check guards only the cache lookup, since instanceof is already false for null.
    return file instanceof SwiftModuleFile || (file != null && SwiftModuleIOCache.getInstance().isInCache(file));
  }

  @Contract("null->false")
  public static boolean isSwiftModule(@Nullable final VirtualFile file) {
    return SwiftModuleIOCache.getInstance().isInCache(file) && "Swift".equals(getModuleName(file));
  }

  @NotNull
  @NlsSafe
  public static String getModulePresentableText(@NotNull VirtualFile virtualFile) {
    final String name = virtualFile.getName();
    return name;
  }

  @Nullable
  @NlsSafe
  public static String getModuleName(@Nullable final VirtualFile file, @NotNull Project project) {
    // Module files are reduced to the text before the first dot, e.g. "Foo.Bar" gives "Foo" and
    // "Foo" stays "Foo".
    if (isModuleFile(file)) {
      final String moduleName = getModuleName(file);
      final int i = moduleName.indexOf('.');
      if (i < 0) return moduleName;
      return moduleName.substring(0, i);
    }
    else {
      // Non-module files are resolved through their PSI file, and null is returned when the file
      // is null or has no PSI.
      final PsiFile psiFile = file == null ? null : PsiManager.getInstance(project).findFile(file);
      if (psiFile != null) return SwiftResolveService.getInstance(project).getModuleNameBy(psiFile);
    }
    return null;
  }
}
