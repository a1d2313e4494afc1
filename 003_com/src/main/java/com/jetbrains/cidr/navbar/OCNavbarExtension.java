/*
 * Adapts the navigation bar to Apple frameworks and SDKs. Files inside a framework bundle get that
 * framework as their parent, and framework and .sdk directories are shown as framework or SDK
 * elements. Xcode-related directories are also added as extra roots. getParent climbs from a file
 * to its enclosing framework, from a framework to its SDK or enclosing framework, and from an SDK
 * to a Terminal placeholder that adjustElement then maps to null. The find and get helpers walk
 * the directory chain upward, and each framework they build resolves its own parent by the same
 * walk.
 */
package com.jetbrains.cidr.navbar;

import com.intellij.ide.navigationToolbar.AbstractNavBarModelExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.light.LightElement;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.lang.workspace.headerRoots.ExplicitFrameworksRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCNavbarExtension extends AbstractNavBarModelExtension {

  @Override
  public String getPresentableText(Object object) {
    // Other objects get null, so this extension supplies no text for them.
    if (object instanceof PsiFileSystemItem) return ((PsiFileSystemItem)object).getName();
    return null;
  }

  @Override
  public PsiElement getParent(final PsiElement psiElement) {
    final Project project = psiElement.getProject();
    if (psiElement instanceof AppleFramework) {
      return ((AppleFramework)psiElement).getParentSdkOrFrameworkItem();
    }

    if (psiElement instanceof SdkBarElement) {
      return new Terminal(psiElement);
    }

    if (psiElement instanceof PsiFileSystemItem) {
      final VirtualFile file = ((PsiFileSystemItem)psiElement).getVirtualFile();
      // The walk starts at the file's parent. For UIKit.framework/Headers/UIView.h it checks
      // Headers, then UIKit.framework, which is returned.
      final AppleFramework framework = findFramework(project, file);
      if (framework != null) {
        return framework;
      }
    }
    // Files outside any framework, and all other element kinds, get null here.
    return null;
  }

  @Override
  public PsiElement adjustElement(@NotNull final PsiElement psiElement) {
    // This is where the SDK's Terminal parent is cut off, so the chain stops at the SDK.
    if (psiElement instanceof Terminal) return null;

    // An Xcode group is swapped for its backing directory, so a group pointing at a framework or
    // SDK folder gets the same replacement as the folder.
    PsiElement result = psiElement instanceof PbxGroupPsiElement ? ((PbxGroupPsiElement)psiElement).getDirectoryPsiElement() : psiElement;
    if (result instanceof PsiDirectory) {
      // A framework match is tried before an SDK match, and a directory matching neither is
      // returned unchanged.
      final AppleFramework framework = getFramework(result.getProject(), ((PsiDirectory)result).getVirtualFile());
      if (framework != null) {
        return framework;
      }
      final SdkBarElement sdk = getSdk(result.getProject(), ((PsiDirectory)result).getVirtualFile());
      if (sdk != null) {
        return sdk;
      }
    }
    return result;
  }

  @Nullable
  public static AppleFramework findFramework(@NotNull final Project project, @Nullable final VirtualFile file) {
    if (file == null) return null;
    // Because the loop starts at the parent, the file itself is never matched. The innermost
    // enclosing framework wins, and null comes back once the file-system root is passed.
    for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
      final AppleFramework framework = getFramework(project, dir);
      if (framework != null) return framework;
    }
    return null;
  }

  @Nullable
  private static SdkBarElement findSdk(@NotNull final Project project, @Nullable final VirtualFile file) {
    if (file == null) return null;
    for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
      final SdkBarElement sdk = getSdk(project, dir);
      if (sdk != null) return sdk;
    }
    return null;
  }


  @Nullable
  private static AppleFramework getFramework(@NotNull final Project project, @Nullable final VirtualFile file) {
    // Any directory the file type manager calls a framework yields a new RealFramework on each
    // call.
    if (file == null ||  !AppleFileTypeManager.getInstance().isFramework(file)) return null;
    // The parent is looked for in this order: enclosing framework, enclosing SDK, then the plain
    // parent directory. The recursion only moves upward, so it ends at the root.
    PsiFileSystemItem parentItem = findFramework(project, file);
    if (parentItem == null) {
      parentItem = findSdk(project, file);
    }
    if (parentItem == null) {
      parentItem = PsiManager.getInstance(project).findDirectory(file.getParent());
    }
    return new RealFramework(project, file, parentItem);
  }

  @Nullable
  private static SdkBarElement getSdk(@NotNull final Project project, @Nullable final VirtualFile file) {
    // The cheap name check runs before the SDK manager lookup. A .sdk directory that the manager
    // does not know yields null.
    if (file == null || !file.getName().endsWith(".sdk")) return null;
    final AppleSdk sdk = AppleSdkManager.getInstance().findSdkByRootFile(file);
    if (sdk != null) return new SdkBarElement(project, sdk);
    return null;
  }

  @NotNull
  @Override
  public Collection<VirtualFile> additionalRoots(final Project project) {
    // A set drops duplicates, for example when the derived build directory is also one of the
    // metadata roots.
    final Set<VirtualFile> libRoots = new HashSet<>();
    XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(project);
    // Without a metadata instance, no extra roots are offered at all, not even the Xcode base
    // path.
    if (metaData == null) {
      return Collections.emptyList();
    }
    for (PsiFileSystemItem root : metaData.getAllRoots()) {
      // Explicit-frameworks roots, invalid roots and roots without a virtual file are all skipped.
      if (!(root instanceof ExplicitFrameworksRoot) && root.isValid()) {
        final VirtualFile file = root.getVirtualFile();
        if (file != null) {
          libRoots.add(file);
        }
      }
    }

    final LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    final File derivedProductsBuildDir = metaData.getDerivedProductsBuildDir();

    if (derivedProductsBuildDir != null) {
      final VirtualFile derivedProductsBuildDirVirtualFile = localFileSystem.findFileByIoFile(derivedProductsBuildDir);
      if (derivedProductsBuildDirVirtualFile != null) {
        libRoots.add(derivedProductsBuildDirVirtualFile);
      }
    }

    // The Xcode base path is added only when it resolves to a file in the local file system.
    final VirtualFile virtualFile = localFileSystem.findFileByPath(Xcode.getInstance().getBasePath());
    if (virtualFile != null) {
      libRoots.add(virtualFile);
    }
    return libRoots;
  }

  // Ends the parent chain above an SDK element; adjustElement maps it to null.
  private static class Terminal extends LightElement {
    protected Terminal(@NotNull PsiElement delegate) {
      super(delegate.getManager(), delegate.getLanguage());
    }

    @Override
    public String toString() {
      return "Fake terminal element";
    }
  }
}
