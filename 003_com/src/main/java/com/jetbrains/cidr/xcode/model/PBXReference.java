package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.text.Normalizer;
import java.util.List;

/** A file or a group of the project: a name and/or a path relative to its source tree. */
public class PBXReference extends PBXContainerItem {
  public static final long DEFAULT_ENCODING = 4;

  public static final String SOURCE_TREE_ABSOLUTE = "<absolute>";
  public static final String SOURCE_TREE_GROUP = "<group>";
  public static final String SOURCE_TREE_SOURCE_ROOT = "SOURCE_ROOT";
  public static final String SOURCE_TREE_SDKROOT = "SDKROOT";
  public static final String SOURCE_TREE_DEVELOPER_DIR = "DEVELOPER_DIR";
  public static final String SOURCE_TREE_BUILT_PRODUCTS_DIR = "BUILT_PRODUCTS_DIR";

  public PBXReference(@NotNull PBXProjectFile pbxProjectFile) {
    super(pbxProjectFile);
  }

  @Override
  public String getComment() {
    String name = getName();
    return name != null ? name : getPath();
  }

  @NotNull
  @Override
  public String getDisplayName() {
    String name = getName();
    return name != null ? name : StringUtil.notNullize(getPath(), "<unnamed>");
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
    String path = getPath();
    return path == null ? getName() : new File(path).getName();
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitReference(this);
  }

  @Nullable
  public String getSourceTree() {
    return getString("sourceTree");
  }

  /** The Xcode file type id: the explicit one, else the last known. */
  @Nullable
  public String getFileTypeId() {
    String explicitFileType = getString("explicitFileType");
    return explicitFileType != null ? explicitFileType : getString("lastKnownFileType");
  }

  @Nullable
  public AppleFileType getFileType() {
    String id = getFileTypeId();
    return id == null ? null : AppleFileTypeManager.getInstance().findFileTypeById(id);
  }

  public boolean isFramework() {
    String id = getFileTypeId();
    if ("wrapper.framework".equals(id) || "wrapper.xcframework".equals(id)) return true;
    AppleFileType fileType = getFileType();
    return fileType != null && fileType.isFrameworkWrapper();
  }

  public boolean isLinkedProject() {
    return "wrapper.pb-project".equals(getFileTypeId());
  }

  @Nullable
  public PBXProjectFile getLinkedProject() {
    return isLinkedProject() ? XcodeMetaData.getInstance(getFile().getProject()).findProject(findFile()) : null;
  }

  public boolean isAssetCatalog() {
    if (!(this instanceof PBXFileReference)) return false;
    VirtualFile file = findFile();
    return file != null && file.isDirectory() && ("xcassets".equals(file.getExtension()) || "folder.assetcatalog".equals(getString("explicitFileType")));
  }

  @Nullable
  public Long getFileEncoding() {
    String value = getString("fileEncoding");
    if (value != null) {
      try {
        return Long.parseLong(value);
      }
      catch (NumberFormatException ignored) {
      }
    }
    return null;
  }

  /** Files whose encoding the model is setting (from their references), with the project whose model does it. */
  private static final java.util.Map<VirtualFile, UpdatingEncodingMarker> UPDATING_ENCODING_FROM_MODEL = new java.util.concurrent.ConcurrentHashMap<>();

  /** The project whose model set a file's encoding: its own change is not fed back to it. */
  public static final class UpdatingEncodingMarker {
    @NotNull private final com.intellij.openapi.project.Project myProject;

    UpdatingEncodingMarker(@NotNull com.intellij.openapi.project.Project project) {
      myProject = project;
    }

    public boolean isDifferentProject(@NotNull com.intellij.openapi.project.Project project) {
      return project != myProject;
    }
  }

  /** Takes the marker off a file whose encoding the model set; null where it set none. */
  @Nullable
  public static UpdatingEncodingMarker clearUpdatingEncodingFromModel(@Nullable VirtualFile file) {
    return file == null ? null : UPDATING_ENCODING_FROM_MODEL.remove(file);
  }

  @Nullable
  public java.nio.charset.Charset getSuitableCharset() {
    final AppleFileType fileType = getFileType();
    // Only text file types get a charset. An encoding number with no known name, or whose name
    // Java does not support, yields null.
    if (fileType != null && fileType.isTextFile()) {
      final Long encoding = getFileEncoding();
      if (encoding == null) {
        return null;
      }
      final String encodingName = com.intellij.ui.mac.foundation.Foundation.getEncodingName(encoding);
      try {
        return encodingName == null ? null : java.nio.charset.Charset.forName(encodingName);
      }
      catch (java.nio.charset.UnsupportedCharsetException e) {
        return null;
      }
    }
    return null;
  }

  /** The group that lists this reference among its children; null for the main group. */
  @Nullable
  public PBXGroup getParent() {
    return getFile().resolveParentObject(this);
  }

  public PBXReference findPhysicalParent() {
    PBXReference cur = this;
    PBXGroup projRoot = getFile().getProjectObject().getMainGroup();
    // This climbs until it finds a reference with a path. The main group is returned even without
    // a path, and the result is null if the chain ends first.
    while (cur != null && cur.getPath() == null) {
      if (cur.equals(projRoot)) return cur;
      cur = cur.getParent();
    }
    return cur;
  }

  public boolean isDescendantOf(@Nullable PBXReference parent) {
    if (!(parent instanceof PBXGroup)) return false;
    for (PBXReference reference = this; reference != null; reference = reference.getParent()) {
      if (parent == reference) return true;
    }
    return false;
  }

  /** The absolute path the reference stands for, with no build settings for SDK-relative trees. */
  @Nullable
  public String resolvePath() {
    return resolvePath(null);
  }

  @Nullable
  public String resolvePath(@Nullable BuildSettingsProvider provider) {
    String path = getPath();
    String sourceTree = getSourceTree();
    if (sourceTree == null) return null;
    if (SOURCE_TREE_ABSOLUTE.equals(sourceTree)) return path;

    String resolvedSourceTree = resolveSourceTree(sourceTree, provider);
    if (resolvedSourceTree == null) return null;
    if (path == null) return resolvedSourceTree;

    File file = new File(resolvedSourceTree);
    while (path.startsWith("..")) {
      file = file.getParentFile();
      if (file == null) return null;
      path = path.substring("..".length());
      if (path.startsWith("/")) path = path.substring(1);
    }
    return Normalizer.normalize(new File(file, path).getPath(), Normalizer.Form.NFC);
  }

  /** The folder a source tree stands for: the parent group's, the project's, or a build setting's value. */
  @Nullable
  public String resolveSourceTree(@NotNull String sourceTree, @Nullable BuildSettingsProvider provider) {
    if (SOURCE_TREE_ABSOLUTE.equals(sourceTree)) return null;
    if (SOURCE_TREE_GROUP.equals(sourceTree)) {
      PBXGroup parent = getParent();
      return parent != null ? parent.resolvePath(provider) : getFile().getProjectDirPath();
    }
    if (SOURCE_TREE_SOURCE_ROOT.equals(sourceTree)) return getFile().getProjectDirPath();
    if (provider == null) return null;
    BuildSetting setting = provider.getBuildSetting(sourceTree);
    return setting.getAbsolutePath();
  }

  @Nullable
  public VirtualFile findFile() {
    return findFile(null);
  }

  @Nullable
  public VirtualFile findFile(@Nullable BuildSettingsProvider provider) {
    String path = resolvePath(provider);
    VirtualFile file = path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
    java.nio.charset.Charset charset = file == null || getFileEncoding() == null || UPDATING_ENCODING_FROM_MODEL.containsKey(file) ? null : getSuitableCharset();
    // the file takes the encoding the reference names; the project is marked as the one that set it
    if (charset != null) file.setCharset(charset, () -> UPDATING_ENCODING_FROM_MODEL.put(file, new UpdatingEncodingMarker(getFile().getProject())));
    return file;
  }

  /** The file the reference stands for, with symbolic links resolved; null where its path can't be resolved. */
  @Nullable
  public File getResolvedRealFile() {
    String path = resolvePath();
    if (path == null) return null;
    try {
      return new File(path).getCanonicalFile();
    }
    catch (java.io.IOException e) {
      return new File(path);
    }
  }

  /** Whether a native target of the project builds this reference (its product). */
  public boolean isProductReference() {
    for (PBXNativeTarget each : getFile().getTargets(PBXNativeTarget.class)) {
      if (each.getProductReference() == this) return true;
    }
    return false;
  }

  /** The native target of the project that builds this reference as its product, or null. */
  @Nullable
  public PBXNativeTarget findTargetForProduct(@Nullable BuildSettingsProvider settings) {
    return getFile().findTargetForProduct(this, settings);
  }

  /** The file, looked up anew on disk. */
  @Nullable
  public VirtualFile refreshAndFindFile() {
    return findFile();
  }

  /** The PSI of the file or folder the reference stands for. */
  @Nullable
  public PsiFileSystemItem findPsiElement() {
    VirtualFile file = findFile();
    if (file == null || !file.isValid()) return null;
    PsiManager psiManager = PsiManager.getInstance(getFile().getProject());
    return file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
  }

  /** A group without a path of its own (or inside one) has no folder on disk. */
  public boolean isVirtual() {
    return false;
  }

  public boolean isPhysical() {
    return !isVirtual();
  }

  @NotNull
  public <T extends PBXTarget> List<T> findTargets(@Nullable Class<T> targetType) {
    return getFile().getTargetsFor(this, targetType);
  }

  @NotNull
  public List<PBXBuildFile> findBuildFiles() {
    return getFile().getBuildFilesFor(this);
  }

  public boolean isDirectoryRef() {
    return this instanceof PBXFileReference && "folder".equals(getFileTypeId());
  }

  /** A variant group stands for its variants where target membership is concerned. */
  @NotNull
  public static PBXReference effectiveTargetMember(@NotNull PBXReference ref) {
    if (ref instanceof PBXCompositeGroup) return ref;
    PBXReference parentRef = ref.getParent();
    if (parentRef instanceof PBXCompositeGroup) return parentRef;
    return ref;
  }
}
