/*
 * Defines the IDE SDK type for Apple SDK bundles, which are directories ending in ".sdk" that
 * contain an SDKSettings.plist at their root. The version and suggested name are read from the
 * "Version" and "DisplayName" keys of that plist, with fallbacks when the file, the parse or the
 * key is missing. setupSdkPaths registers the SDK's existing include directories and the Headers
 * and PrivateHeaders folders of its framework bundles as CLASSES roots, then commits them through
 * one SdkModificator.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.projectRoots.AdditionalDataConfigurable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModel;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleSdkType extends SdkType {
  public static @NotNull AppleSdkType getInstance() {
    return findInstance(AppleSdkType.class);
  }

  public AppleSdkType() {
    super(AppleSdkType.class.getName());
  }

  @Override
  public String suggestHomePath() {
    final File baseFile = Xcode.getInstance().getBaseFile();
    return baseFile.getPath();
  }

  @Override
  public boolean isValidSdkHome(@NotNull String path) {
    // One trailing slash is trimmed first, so "Foo.sdk/" still passes the suffix check.
    path = StringUtil.trimEnd(path, "/");
    return path.endsWith(".sdk") && getSettingsPlistFile(path).exists();
  }

  /**
   * Shared by validation, version lookup and name suggestion, so all three read the same file at
   * the SDK root.
   */
  private static File getSettingsPlistFile(@NotNull String sdkHome) {
    return new File(new File(sdkHome), "SDKSettings.plist");
  }

  @Override
  public String getVersionString(@NotNull String sdkHome) {
    final File plistFile = getSettingsPlistFile(sdkHome);
    if (plistFile.exists()) {
      // A null parse result is handled like a missing key, falling back to the localized "unknown
      // version" text.
      final Plist plist = PlistDriver.readAnyFormatSafe(plistFile);
      final String versionString = plist == null ? null : plist.getString("Version");
      if (versionString != null) {
        return versionString;
      }
    }
    return AppCodeBundle.message("version.unknown");
  }

  @Override
  public void setupSdkPaths(@NotNull Sdk sdk) {
    final SdkModificator mod = sdk.getSdkModificator();
    final LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    // If the home path cannot be resolved in the VFS, no roots are added, but the modificator is
    // still committed.
    final VirtualFile base = fileSystem.findFileByPath(sdk.getHomePath());
    if (base != null) {
      // Only include paths that exist under the SDK home become roots; missing ones are skipped
      // silently.
      for (String path : AppleSdk.DEFAULT_INCLUDE_PATHS) {
        final VirtualFile usr = base.findFileByRelativePath(path);
        if (usr != null) {
          mod.addRoot(usr, OrderRootType.CLASSES);
        }
      }

      for (String path : AppleSdk.DEFAULT_FRAMEWORK_PATHS) {
        final VirtualFile frameworks = base.findFileByRelativePath(path);
        // A missing framework directory yields null here, which processFrameworks ignores.
        processFrameworks(mod, frameworks);
      }
    }
    mod.commitChanges();
  }

  private static void processFrameworks(final SdkModificator mod, @Nullable VirtualFile frameworks) {
    if (frameworks == null) return;

    // The traversal is pruned: a directory not named "Frameworks" (case-insensitively) exposes
    // only its "Frameworks" child, while a "Frameworks" directory returns null and so keeps its
    // full children. Starting from a Frameworks folder, every bundle in it is visited, and each
    // bundle's nested Frameworks folder is entered, reaching sub-frameworks at any depth.
    VfsUtilCore.visitChildrenRecursively(frameworks, new VirtualFileVisitor<Void>() {
      @NonNls private static final String FRAMEWORKS = "Frameworks";
      @Override
      public boolean visitFile(@NotNull VirtualFile file) {
        // Frameworks folders only hold bundles, so headers are looked up only on the bundles
        // themselves.
        if (!FRAMEWORKS.equalsIgnoreCase(file.getName())) {
          VirtualFile headers = file.findChild("Headers");
          if (headers != null) {
            mod.addRoot(headers, OrderRootType.CLASSES);
          }

          VirtualFile privateHeaders = file.findChild("PrivateHeaders");
          if (privateHeaders != null) {
            mod.addRoot(privateHeaders, OrderRootType.CLASSES);
          }
        }
        // Returning true lets the visitor descend into whatever getChildrenIterable exposes.
        return true;
      }

      @Override
      public @Nullable Iterable<VirtualFile> getChildrenIterable(@NotNull VirtualFile file) {
        if (!FRAMEWORKS.equalsIgnoreCase(file.getName())) {
          final VirtualFile frameworks = file.findChild(FRAMEWORKS);
          return frameworks != null ? Collections.singletonList(frameworks) : ContainerUtil.emptyList();
        }
        return null;
      }
    });
  }

  @Override
  public @NotNull String suggestSdkName(@Nullable String currentSdkName, @NotNull String sdkHome) {
    final File plistFile = getSettingsPlistFile(sdkHome);
    if (plistFile.exists()) {
      final Plist plist = PlistDriver.readAnyFormatSafe(plistFile);
      final String displayName = plist == null ? null : plist.getString("DisplayName");
      if (displayName != null) {
        return displayName;
      }
    }

    // Fallback for a missing plist or key: the directory name without its suffix, so "Foo.sdk"
    // gives "Foo".
    final File basedir = new File(sdkHome);
    final String basedirName = basedir.getName();
    if (basedirName.endsWith(".sdk")) {
      return basedirName.substring(0, basedirName.length() - ".sdk".length());
    }

    // Reached only when the home directory lacks the ".sdk" suffix; a null current name then
    // throws.
    return Objects.requireNonNull(currentSdkName);
  }

  @Override
  public AdditionalDataConfigurable createAdditionalDataConfigurable(@NotNull SdkModel sdkModel, @NotNull SdkModificator sdkModificator) {
    // This SDK type has no extra settings page, and nothing extra is saved below.
    return null;
  }

  @Override
  public void saveAdditionalData(@NotNull SdkAdditionalData additionalData, @NotNull Element additional) {
  }

  @Override
  public @NotNull String getPresentableName() {
    return AppCodeBundle.message("sdk.type.name");
  }
}
