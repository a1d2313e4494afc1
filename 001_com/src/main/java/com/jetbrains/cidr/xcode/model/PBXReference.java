/*
 * Models an Xcode file or group reference through its "name", "path", "sourceTree" and file-type
 * attributes. resolvePath turns the source tree into a directory and appends the path. For
 * "<group>" this recurses through parent groups, and the other trees fall back to the project base
 * dir, the SDK root or a build setting. resolveFile looks the path up in the local file system and
 * caches the result until the PSI modification count or the requested provider changes. On a fresh
 * lookup it applies the charset from "fileEncoding". Under a lock on a shared key it tags the file
 * with the project, so clearUpdatingEncodingFromModel can tell which project set that charset.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.ui.mac.foundation.Foundation;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.fileTypes.AssetCatalogFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.Normalizer;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXReference extends PBXContainerItem {

  public static final long DEFAULT_ENCODING = 4;

  /**
   * Source-tree values handled by name in resolvePath and resolveSourceTree; any other value is
   * looked up as a build setting.
   */
  public static final String SOURCE_TREE_ABSOLUTE = "<absolute>";
  public static final String SOURCE_TREE_GROUP = "<group>";
  public static final String SOURCE_TREE_SOURCE_ROOT = "SOURCE_ROOT";
  public static final String SOURCE_TREE_SDKROOT = "SDKROOT";
  public static final String SOURCE_TREE_DEVELOPER_DIR = "DEVELOPER_DIR";
  public static final String SOURCE_TREE_BUILT_PRODUCTS_DIR = "BUILT_PRODUCTS_DIR";

  /**
   * Last resolveFile result, cleared by currentModificationStamp once it no longer matches the PSI
   * count or the provider.
   */
  private CachedResolve cachedResolve;

  public PBXReference(final PBXProjectFile pbxProjectFile) {
    super(pbxProjectFile);
  }

  @Override
  public String getComment() {
    final String name = getName();
    if (name != null) return name;
    final String path = getPath();
    if (path != null) return path;
    return null;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    final String name = getName();
    if (name != null) {
      return name;
    }
    else {
      final String path = getPath();
      // Unlike getComment, which returns null when both name and path are missing, this always
      // returns a string.
      return StringUtil.notNullize(path, "<unnamed>");
    }
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  @Nullable
  public String getName() {
    return getString("name");
  }

  @Nullable
  public String getPath() {
    return getString("path");
  }

  @Nullable
  public String getFileName() {
    final String path = getPath();
    // A path such as "Sources/main.m" gives "main.m"; without a path the name is used, which may
    // be null too.
    return path == null ? getName() : new File(path).getName();
  }

  @Override
  public boolean accept(@NotNull final PbxObjectVisitor visitor) {
    return visitor.visitReference(this);
  }

  @Nullable
  public String getSourceTree() {
    return getString("sourceTree");
  }

  @Nullable
  public String getFileTypeId() {
    final String explicitFileType = getExplicitFileType();
    // An explicit file type overrides the last known one.
    return explicitFileType != null ? explicitFileType : getString("lastKnownFileType");
  }

  @Nullable
  private String getExplicitFileType() {
    return getString("explicitFileType");
  }

  @Nullable
  public AppleFileType getFileType() {
    return AppleFileTypeManager.getInstance().findFileTypeById(getFileTypeId());
  }

  public boolean isFramework() {
    final AppleFileType fileType = getFileType();
    return fileType != null && fileType.isFrameworkWrapper();
  }

  public boolean isLinkedProject() {
    final AppleFileType fileType = getFileType();
    return fileType != null && fileType.isProjectWrapper();
  }

  /**
   * Holds the project whose model set the file's charset. The key object also serves as the lock
   * for every read and write of this user data.
   */
  static final Key<Project> UPDATING_ENCODING_FROM_MODEL =
      Key.create(PBXReference.class.getSimpleName() + ".UPDATING_ENCODING_FROM_MODEL");

  @Nullable
  public Long getFileEncoding() {
    final String stringValue = getString("fileEncoding");
    if (stringValue != null) {
      try {
        // A non-numeric value is treated the same as a missing one.
        return Long.parseLong(stringValue);
      } catch (NumberFormatException ignored) {}
    }
    return null;
  }

  /**
   * The project whose model set this file's encoding, taken off the file; null where no model set it.
   */
  @Nullable
  public static UpdatingEncodingMarker clearUpdatingEncodingFromModel(@Nullable VirtualFile file) {
    if (file == null) return null;
    // Reading and clearing under the same lock as resolveFile means a tag written there is either
    // seen here or written after the clear.
    synchronized (UPDATING_ENCODING_FROM_MODEL) {
      final Project project = file.getUserData(UPDATING_ENCODING_FROM_MODEL);
      file.putUserData(UPDATING_ENCODING_FROM_MODEL, null);
      return project == null ? null : new UpdatingEncodingMarker(project);
    }
  }

  public static final class UpdatingEncodingMarker {
    @NotNull private final Project myProject;

    UpdatingEncodingMarker(@NotNull Project project) {
      myProject = project;
    }

    public boolean isDifferentProject(@NotNull Project project) {
      // Projects are compared by identity.
      return project != myProject;
    }
  }

  @Nullable
  public Charset getSuitableCharset() {
    final AppleFileType fileType = getFileType();
    // Only text file types get a charset. A missing encoding, an encoding with no name, or a name
    // the JVM does not support all give null.
    if (fileType != null && fileType.isTextFile()) {
      final Long encoding = getFileEncoding();
      if (encoding == null) {
        return null;
      }
      final String encodingName = Foundation.getEncodingName(encoding);
      try {
        return encodingName == null ? null : Charset.forName(encodingName);
      }
      catch (UnsupportedCharsetException e) {
        return null;
      }
    }
    return null;
  }

  @Nullable
  public PBXProjectFile getLinkedProject() {
    return isLinkedProject() ? XcodeMetaData.getInstance(getFile().getProject()).findProject(findFile()) : null;
  }

  @Nullable
  public PBXGroup getParent() {
    return getFile().resolveParentObject(this);
  }

  public boolean isDescendantOf(@Nullable final PBXReference parent) {
    // Only a group can have descendants. A group counts as its own descendant, because the walk
    // starts at this reference.
    if (!(parent instanceof PBXGroup)) return false;
    PBXReference reference = this;

    while (reference != null) {
      if (parent == reference) {
        return true;
      }
      reference = reference.getParent();
    }
    return false;
  }

  @Nullable
  public String resolvePath() {
    return resolvePath(getActiveBuildSettingsProvider());
  }

  @Nullable
  public String resolvePath(@Nullable final BuildSettingsProvider provider) {
    String path = getPath();
    String sourceTree = getSourceTree();
    // Without a source tree nothing can be resolved, even when a path is set.
    if (sourceTree == null) {
      return null;
    }
    // Absolute paths come back as stored, without NFC normalization, and may be null.
    if (SOURCE_TREE_ABSOLUTE.equals(sourceTree)) {
      return path;
    }

    final String resolvedSourceTree = resolveSourceTree(sourceTree, provider);
    if (resolvedSourceTree == null) return null;

    if (path == null) return resolvedSourceTree;

    File file = new File(resolvedSourceTree);
    // Leading ".." segments climb from the resolved root. Root "/a/b" with path "../../c" goes to
    // "/a" with "../c", then "/" with "c", giving "/c". Climbing above the file-system root gives
    // null.
    while (path.startsWith("..")) {
      file = file.getParentFile();
      if (file == null) return null;
      path = path.substring("..".length());
      if (path.startsWith("/")) {
        path = path.substring("/".length());
      }
    }
    // NFC normalization makes composed and decomposed Unicode names resolve to the same string.
    return Normalizer.normalize(new File(file, path).getPath(), Normalizer.Form.NFC);
  }

  @Nullable
  public String resolveSourceTree(@NotNull final String sourceTree, @Nullable final BuildSettingsProvider provider) {
    if (SOURCE_TREE_ABSOLUTE.equals(sourceTree)) {
      return null;
    }
    else if (SOURCE_TREE_GROUP.equals(sourceTree)) {
      // Group-relative paths recurse up the group chain. A reference with no parent group resolves
      // against the project base directory.
      final PBXGroup parent = getParent();
      if (parent != null) {
        return parent.resolvePath(provider);
      }
      return getFile().getBaseDir().getPath();
    }
    else if (SOURCE_TREE_SOURCE_ROOT.equals(sourceTree)) {
      return getFile().getBaseDir().getPath();
    }
    else if (SOURCE_TREE_SDKROOT.equals(sourceTree)) {
      // Without a provider or an SDK the result is null.
      final AppleSdk sdk = provider == null ? null : provider.getBuildSetting(sourceTree).getSdk();
      return sdk == null ? null : sdk.getRoot().getPath();
    }
    // Covers DEVELOPER_DIR, BUILT_PRODUCTS_DIR and any other tree name. It needs a provider and
    // yields null without one.
    return provider == null ? null : provider.getBuildSetting(sourceTree).getAbsolutePath();
  }

  @Nullable
  public VirtualFile findFile() {
    return findFile(getActiveBuildSettingsProvider());
  }

  @Nullable
  public PsiFileSystemItem findPsiElement() {
    return findPsiElementFromVirtualFile();
  }

  @Nullable
  protected final PsiFileSystemItem findPsiElementFromVirtualFile() {
    final VirtualFile file = findFile();
    if (file == null || !file.isValid()) return null;
    final PsiManager psiManager = PsiManager.getInstance(getFile().getProject());
    return file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
  }

  public boolean isVirtual() {
    return false;
  }

  public boolean isPhysical() {
    return !isVirtual();
  }

  @Nullable
  public PBXReference findPhysicalParent() {
    PBXReference cur = this;
    PBXGroup projRoot = getFile().getProjectObject().getMainGroup();
    // Walks up past references without a path. It stops at the main group even when that group has
    // no path, and gives null if the chain ends first.
    while (cur != null && cur.getPath() == null) {
      if (cur.equals(projRoot)) return cur;
      cur = cur.getParent();
    }
    return cur;
  }

  @Nullable
  public VirtualFile findFile(@Nullable final BuildSettingsProvider buildSettingsProvider) {
    return resolveFile(buildSettingsProvider, false);
  }

  @Nullable
  public File getResolvedRealFile() {
    final String path = resolvePath();
    if (path == null) return null;
    try {
      // The canonical form resolves symlinks; if that fails, the plain resolved path is returned
      // instead.
      return new File(path).getCanonicalFile();
    }
    catch (IOException e) {
      return new File(path);
    }
  }

  public boolean isProductReference() {
    for (PBXNativeTarget each : getFile().getTargets(PBXNativeTarget.class)) {
      // Identity comparison over every native target of the project file.
      if (each.getProductReference() == this) return true;
    }
    return false;
  }

  @Nullable
  public PBXNativeTarget findTargetForProduct(@Nullable BuildSettingsProvider settings) {
    return getFile().findTargetForProduct(this, settings);
  }

  @Nullable
  public VirtualFile refreshAndFindFile() {
    return refreshAndFindFile(getActiveBuildSettingsProvider());
  }

  @Nullable
  public VirtualFile refreshAndFindFile(@Nullable final BuildSettingsProvider buildSettingsProvider) {
    return resolveFile(buildSettingsProvider, true);
  }

  @Nullable
  private VirtualFile resolveFile(@Nullable final BuildSettingsProvider buildSettingsProvider, boolean refresh) {
    // Must run before cachedResolve is read, since it drops a stale cache.
    long modificationStamp = currentModificationStamp(buildSettingsProvider);
    CachedResolve cache = cachedResolve;
    // A cached result, including a cached null, is returned as is even when refresh is true, until
    // the cache is invalidated.
    if (cache == null) {
      String path = resolvePath(buildSettingsProvider);
      final VirtualFile file = path == null ? null : refresh ?
                                                     LocalFileSystem.getInstance().refreshAndFindFileByPath(path) :
                                                     LocalFileSystem.getInstance().findFileByPath(path);
      if (file != null) {
        // The charset is set only when no project tag is present, so a tag that has not been
        // cleared yet is not overwritten. The runnable given to setCharset records this project in
        // the tag.
        synchronized (UPDATING_ENCODING_FROM_MODEL) {
          if (file.getUserData(UPDATING_ENCODING_FROM_MODEL) == null) {
            final Charset charset = getSuitableCharset();
            if (charset != null) {
              file.setCharset(charset, new Runnable() {
                @Override
                public void run() {
                  file.putUserData(UPDATING_ENCODING_FROM_MODEL, getFile().getProject());
                }
              });
              // Clears the record that the charset was detected from the file's bytes.
              LoadTextUtil.setCharsetWasDetectedFromBytes(file, null);
            }
          }
        }
      }
      cache = new CachedResolve(modificationStamp, buildSettingsProvider, file);
      cachedResolve = cache;
    }
    return cache.getResolvedFile();
  }

  // drops the cached resolve when PSI was modified or another provider is requested
  private long currentModificationStamp(@Nullable BuildSettingsProvider provider) {
    final long modificationStamp = PsiManager.getInstance(getFile().getProject()).getModificationTracker().getModificationCount();
    CachedResolve resolve = cachedResolve;
    if (resolve != null
        && (resolve.getModificationStamp() != modificationStamp || resolve.getBuildSettingsProvider() != provider)) {
      cachedResolve = null;
    }
    return modificationStamp;
  }

  @NotNull
  public <T extends PBXTarget> List<T> findTargets(@Nullable final Class<T> targetType) {
    return getFile().getTargetsFor(this, targetType);
  }

  @NotNull
  public List<PBXBuildFile> findBuildFiles() {
    return getFile().getBuildFilesFor(this);
  }

  @Nullable
  private BuildSettingsProvider getActiveBuildSettingsProvider() {
    // The selected build configuration wins; otherwise the project file's own provider is used,
    // which may be null.
    final BuildConfiguration activeBC =
        BuildConfigurationManager.getInstance(getFile().getProject()).getSelectedConfiguration();
    return activeBC != null ? activeBC : getFile().getBuildSettingsProvider();
  }

  public boolean isDirectoryRef() {
    // Only file references whose type id is exactly "folder" count.
    return this instanceof PBXFileReference && "folder".equals(getFileTypeId());
  }

  public boolean isAssetCatalog() {
    return isAssetCatalog(false);
  }

  public boolean isAssetCatalog(boolean needCheckSupport) {
    // Passing false skips the support check. Either way, the file must resolve to an existing
    // directory with the asset catalog extension or have the explicit type "folder.assetcatalog".
    if (this instanceof PBXFileReference && (!needCheckSupport || AssetCatalogSupport.isSupported())) {
      VirtualFile file = findFile();
      return file != null
             && file.isDirectory()
             && (AssetCatalogFileType.INSTANCE.getDefaultExtension().equals(file.getExtension())
                 || "folder.assetcatalog".equals(getExplicitFileType()));
    }
    return false;
  }


  @NotNull
  public static PBXReference effectiveTargetMember(@NotNull final PBXReference ref) {
    // Only one level is checked: a direct child of a composite group maps to that group, and
    // anything deeper maps to itself.
    if (ref instanceof PBXCompositeGroup) return ref;

    final PBXReference parentRef = ref.getParent();
    if (parentRef instanceof PBXCompositeGroup) return parentRef;
    return ref;
  }

  /**
   * Immutable snapshot of one lookup: the stamp and provider it was made for, and the file found,
   * which may be null.
   */
  private static class CachedResolve {
    private final long modificationStamp;
    @Nullable private final BuildSettingsProvider buildSettingsProvider;
    @Nullable private final VirtualFile resolvedFile;

    private CachedResolve(long modificationStamp, @Nullable BuildSettingsProvider buildSettingsProvider, @Nullable VirtualFile resolvedFile) {
      this.modificationStamp = modificationStamp;
      this.resolvedFile = resolvedFile;
      this.buildSettingsProvider = buildSettingsProvider;
    }

    public long getModificationStamp() {
      return modificationStamp;
    }

    @Nullable
    public BuildSettingsProvider getBuildSettingsProvider() {
      return buildSettingsProvider;
    }

    @Nullable
    public VirtualFile getResolvedFile() {
      return resolvedFile;
    }
  }
}
