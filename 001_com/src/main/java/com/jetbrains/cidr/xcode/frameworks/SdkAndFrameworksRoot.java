/*
 * Presents an Apple SDK together with extra frameworks as one header search root whose children
 * are frameworks. Children are enumerated in a fixed order: the SDK's default framework paths, the
 * Developer framework paths under the SDK root, the same paths under the platform's developer
 * roots, and then each additional framework. All of these share one visited set, and enumeration
 * stops as soon as any step returns false. resolveHeader walks an include path one component at a
 * time through these children.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.SpecificNameItemProcessor;
import com.jetbrains.objc.workspace.headerRoots.AppleFramework;
import com.jetbrains.objc.workspace.headerRoots.HeadersSearchRoot;

import gnu.trove.THashSet;

import icons.CidrLangIcons;

import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SdkAndFrameworksRoot extends HeadersSearchRoot {
  @Nullable private final AppleSdk sdk;
  @NotNull private final List<AppleFramework> additionalFrameworks;
  /**
   * Computed only in the constructor, so the framework list must not change afterwards, or equals
   * and hashCode stop matching its contents.
   */
  private final int cachedHash;

  public SdkAndFrameworksRoot(@NotNull Project project, @Nullable AppleSdk sdk, @NotNull List<AppleFramework> additionalFrameworks) {
    super(project);
    this.sdk = sdk;
    this.additionalFrameworks = additionalFrameworks;
    // With no SDK and an empty list this is 31 * 0 + 1 = 1, since an empty java.util.List hashes
    // to 1.
    this.cachedHash = 31 * (this.sdk != null ? this.sdk.hashCode() : 0) + this.additionalFrameworks.hashCode();
  }

  @Nullable
  @Override
  public VirtualFile getVirtualFile() {
    return sdk == null ? null : sdk.getRoot();
  }

  @NotNull
  @Override
  public String getName() {
    String name = sdk == null ? "<unknown>" : sdk.getDisplayName();
    return name;
  }

  @Override
  public String toString() {
    return getName() + (additionalFrameworks.isEmpty() ? "" : " [" + StringUtil.join(additionalFrameworks, ", ") + "]");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SdkAndFrameworksRoot that = (SdkAndFrameworksRoot)o;

    // The cached hash is compared first, as a cheap way to reject before the list and SDK
    // comparisons.
    if (cachedHash != that.cachedHash) return false;
    if (!additionalFrameworks.equals(that.additionalFrameworks)) return false;
    if (sdk != null ? !sdk.equals(that.sdk) : that.sdk != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return cachedHash;
  }

  /**
   * For "UIKit/UIView.h", the root's children are searched for "UIKit" and then that item's
   * children for "UIView.h". A missing component gives null, and so does a path that ends at a
   * directory, because only a PsiFile gives a result.
   */
  public @Nullable VirtualFile resolveHeader(String includePath) {
    PsiFileSystemItem file = this;
    for (String fileName : StringUtil.tokenize(includePath, "/\\")) {
      TargetFinder collector = new TargetFinder(fileName);
      file.processChildren(collector);

      file = collector.getFound();
      if (file == null) break;
    }
    return file instanceof PsiFile ? file.getVirtualFile() : null;
  }

  @Override
  public boolean processChildren(final PsiElementProcessor<PsiFileSystemItem> processor) {
    // Each call uses a fresh visited set, so entries recorded by earlier enumerations do not
    // suppress children.
    return processFrameworks(processor, new THashSet<String>());
  }


  public boolean processFrameworks(final PsiElementProcessor<PsiFileSystemItem> processor, Set<String> visited) {
    return processFrameworks(processor, visited, true);
  }

  /**
   * When includeSdk is false, only the SDK's own framework paths are skipped; Developer and
   * additional frameworks are still visited.
   */
  public boolean processFrameworks(PsiElementProcessor<PsiFileSystemItem> processor, Set<String> visited, boolean includeSdk) {
    if (includeSdk) {
      if (!processSdkFrameworks(processor, visited)) {
        return false;
      }
    }

    if (!processDeveloperFrameworks(processor, visited)) {
      return false;
    }

    for (AppleFramework framework : additionalFrameworks) {
      if (!framework.process(processor, visited)) return false;
    }

    return true;
  }

  public boolean processSdkFrameworks(PsiElementProcessor<PsiFileSystemItem> processor, Set<String> visited) {
    // With no SDK there is nothing to enumerate, and this counts as completion rather than a stop.
    if (sdk == null) return true;

    for (String path : AppleSdk.DEFAULT_FRAMEWORK_PATHS) {
      VirtualFile frameworkDir = sdk.getRoot().findFileByRelativePath(path);
      if (!AppleFramework.processFrameworksUnder(this, frameworkDir, processor, visited)) {
        return false;
      }
    }

    return true;
  }


  public boolean processDeveloperFrameworks(PsiElementProcessor<PsiFileSystemItem> processor, Set<String> visited) {
    if (sdk == null) return true;

    // The Developer folder inside the SDK is optional; when it is absent, only the platform's
    // developer roots are searched.
    final VirtualFile developerRoot = sdk.getRoot().findFileByRelativePath("Developer");
    if (developerRoot != null) {
      for (String path : AppleSdk.DEVELOPER_FRAMEWORK_PATHS) {
        VirtualFile frameworkDir = developerRoot.findFileByRelativePath(path);
        if (!AppleFramework.processFrameworksUnder(this, frameworkDir, processor, visited)) {
          return false;
        }
      }
    }

    // These roots come from the SDK's platform on local disk and are resolved through
    // LocalFileSystem rather than relative to the SDK root.
    for (File developer : sdk.getPlatform().getDeveloperRoots()) {
      for (String path : AppleSdk.DEVELOPER_FRAMEWORK_PATHS) {
        File localFile = new File(developer, path);
        VirtualFile frameworkDir = LocalFileSystem.getInstance().findFileByIoFile(localFile);
        if (!AppleFramework.processFrameworksUnder(this, frameworkDir, processor, visited)) {
          return false;
        }
      }
    }

    return true;
  }


  @Override
  public Icon getIcon(int flags) {
    return CidrLangIcons.Framework;
  }

  private static class TargetFinder extends SpecificNameItemProcessor {
    private PsiFileSystemItem found;

    /**
     * On a case-insensitive file system the target name is lowercased before matching.
     */
    public TargetFinder(String targetName) { super(SystemInfo.isFileSystemCaseSensitive ? targetName : targetName.toLowerCase()); }

    @Override
    public boolean execute(@NotNull PsiFileSystemItem file) {
      // Returning false on the first accepted item stops the parent's enumeration, so found holds
      // the first match; it stays null when nothing matches.
      if (acceptItem(file.getName(), file.isDirectory())) {
        found = file;
        return false;
      }
      else {
        return true;
      }
    }

    public PsiFileSystemItem getFound() {
      return found;
    }
  }
}
