/*
 * Contributes the roots reported by the application-wide module cache to a project as one
 * immutable synthetic library, but only when Swift support is enabled for that project.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.swift.SwiftSupport;
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftModuleCacheRootProvider extends AdditionalLibraryRootsProvider {
  @Override
  public @NotNull Collection<SyntheticLibrary> getAdditionalProjectLibraries(
    @NotNull Project project) {
    // Checked first so projects without Swift get no extra library roots from the cache.
    if (!SwiftSupport.getInstance(project).isSwiftEnabled()) return Collections.emptyList();

    List<VirtualFile> roots = SwiftModuleIOCache.getInstance().getRoots();
    // An empty cache yields no library at all rather than an empty one.
    if (roots.isEmpty()) return Collections.emptyList();

    return Collections.singletonList(SyntheticLibrary.newImmutableLibrary(roots));
  }
}
