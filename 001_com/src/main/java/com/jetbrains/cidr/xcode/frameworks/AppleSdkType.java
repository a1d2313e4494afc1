/*
 * Registers Apple SDK bundles as an IDE SDK type. A home path is accepted when it ends in .sdk and
 * holds an SDKSettings.plist, and that plist also supplies the version string and the suggested
 * display name. Setting up an SDK adds its usr/include directory and the Headers and
 * PrivateHeaders folders of frameworks under the default framework paths as class roots, then
 * commits them together. No extra per-SDK data is configured or saved.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.projectRoots.AdditionalDataConfigurable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModel;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.OrderRootType;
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

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleSdkType extends SdkType {
  @NotNull
  public static AppleSdkType getInstance() {
    return findInstance(AppleSdkType.class);
  }

  public AppleSdkType() {
    super(AppleSdkType.class.getName());
  }

  @Override
  public String suggestHomePath() {
    return Xcode.getBaseFile().getPath();
  }

  @Override
  public boolean isValidSdkHome(String sdkHome) {
    // A single trailing slash is dropped first, so '/x/iPhoneOS.sdk/' is accepted just like
    // '/x/iPhoneOS.sdk'.
    if (sdkHome.endsWith("/")) {
      sdkHome = sdkHome.substring(0, sdkHome.length() - 1);
    }
    return sdkHome.endsWith(".sdk") && settingsPlistFile(sdkHome).exists();
  }

  private static File settingsPlistFile(String sdkHome) {
    return new File(new File(sdkHome), "SDKSettings.plist");
  }

  public String getVersionString(String sdkHome) {
    final File plistFile = settingsPlistFile(sdkHome);
    if (plistFile.exists()) {
      // A null plist and a missing Version key both fall through to the '<unknown>' placeholder.
      final Plist plist = PlistDriver.readAnyFormatSafe(plistFile);
      final String result = plist == null ? null : plist.getString("Version");
      if (result != null) {
        return result;
      }
    }
    return "<unknown>";
  }

  @Override
  public void setupSdkPaths(@NotNull Sdk sdk) {
    final SdkModificator sdkModificator = sdk.getSdkModificator();

    // If the home path does not resolve to a file, no roots are added, but the modificator is
    // still committed below.
    final VirtualFile sdkRoot = LocalFileSystem.getInstance().findFileByPath(sdk.getHomePath());
    if (sdkRoot != null) {
      final VirtualFile usrInclude = sdkRoot.findFileByRelativePath("usr/include");
      if (usrInclude != null) {
        sdkModificator.addRoot(usrInclude, OrderRootType.CLASSES);
      }

      for (final String frameworksPath : AppleSdk.DEFAULT_FRAMEWORK_PATHS) {
        addRootsRecursively(sdkModificator, sdkRoot.findFileByRelativePath(frameworksPath));
      }
    }

    // Roots added through the modificator take effect on the SDK only once they are committed
    // here.
    sdkModificator.commitChanges();
  }

  private static void addRootsRecursively(final SdkModificator modificator, @Nullable final VirtualFile root) {
    if (root == null) {
      return;
    }

    // The visitor descends only into directories named Frameworks. From any other directory it
    // visits just that directory's Frameworks child, or nothing if there is none. From a
    // Frameworks directory it returns null, which lets the visitor fall back to all of that
    // directory's children. This way each framework bundle is checked, and so are frameworks
    // nested under a bundle's own Frameworks folder.
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor() {
      private static final String FRAMEWORKS_DIR_NAME = "Frameworks";

      @Override
      public boolean visitFile(@NotNull VirtualFile file) {
        // Frameworks directories only contain bundles, so they are not checked for Headers
        // themselves; the name match ignores case.
        if (!FRAMEWORKS_DIR_NAME.equalsIgnoreCase(file.getName())) {
          final VirtualFile headers = file.findChild("Headers");
          if (headers != null) {
            modificator.addRoot(headers, OrderRootType.CLASSES);
          }

          final VirtualFile privateHeaders = file.findChild("PrivateHeaders");
          if (privateHeaders != null) {
            modificator.addRoot(privateHeaders, OrderRootType.CLASSES);
          }
        }
        return true;
      }

      @Nullable
      @Override
      public Iterable<VirtualFile> getChildrenIterable(@NotNull VirtualFile file) {
        // Must use the same case-insensitive check as visitFile, so that the directories searched
        // for headers are exactly those whose children are not restricted.
        if (!FRAMEWORKS_DIR_NAME.equalsIgnoreCase(file.getName())) {
          final VirtualFile frameworksDir = file.findChild(FRAMEWORKS_DIR_NAME);
          return frameworksDir != null ? Collections.singletonList(frameworksDir) : ContainerUtil.<VirtualFile>emptyList();
        }
        return null;
      }
    });
  }

  @Override
  public String suggestSdkName(String defaultName, String sdkHome) {
    final File plistFile = settingsPlistFile(sdkHome);
    if (plistFile.exists()) {
      final Plist plist = PlistDriver.readAnyFormatSafe(plistFile);
      final String result = plist == null ? null : plist.getString("DisplayName");
      if (result != null) {
        return result;
      }
    }

    // Without a DisplayName, the folder name minus '.sdk' is used, so 'iPhoneOS.sdk' becomes
    // 'iPhoneOS'; any other folder name falls back to defaultName.
    final String fileName = new File(sdkHome).getName();
    if (fileName.endsWith(".sdk")) {
      return fileName.substring(0, fileName.length() - ".sdk".length());
    }

    return defaultName;
  }

  /**
   * Returning null means no extra settings panel is offered for this SDK type.
   */
  public AdditionalDataConfigurable createAdditionalDataConfigurable(final SdkModel sdkModel, final SdkModificator sdkModificator) {
    return null;
  }

  @Override
  public void saveAdditionalData(@NotNull SdkAdditionalData additionalData, @NotNull Element additional) {
  }

  @Override
  public String getPresentableName() {
    return AppCodeBundle.message("sdk.type.name");
  }
}
