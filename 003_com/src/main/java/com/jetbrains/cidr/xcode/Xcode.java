package com.jetbrains.cidr.xcode;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.plist.Plist;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.List;

/**
 * The Xcode installation in use, as the IDE side sees it: also whether it is broken (missing, or its version
 * unreadable), which stops the work that needs Xcode.
 */
public class Xcode extends XcodeBase {
  public Xcode() {
  }

  public Xcode(@NotNull XcodeInstallation installation) {
    super(installation);
  }

  /** The application's {@link XcodeBase} service, which is an {@code Xcode}. */
  @NotNull
  public static Xcode getInstance() {
    return (Xcode)XcodeBase.getInstance();
  }

  /** Whether Swift code is built with Xcode's default toolchain (no other one chosen through TOOLCHAINS), which the prebuilt caches fit. */
  public boolean isUsingProperSwiftToolchain() {
    String toolchains = System.getenv("TOOLCHAINS");
    return toolchains == null || toolchains.isEmpty() || toolchains.equals("com.apple.dt.toolchain.XcodeDefault");
  }

  private volatile boolean myBroken;

  /**
   * The Swift toolchain folder: the system property {@code swift.toolchain.path} when set, else Xcode's default
   * toolchain ({@code Contents/Developer/Toolchains/XcodeDefault.xctoolchain}).
   */
  @NotNull
  public String getSwiftToolchainPath() {
    String path = System.getProperty("swift.toolchain.path");
    return path != null && !path.isEmpty() ? path : getSubFilePath("Toolchains/XcodeDefault.xctoolchain");
  }

  /** The Swift toolchain in use; null where its folder does not exist. */
  @Nullable
  public SwiftToolchain getSwiftToolchain() {
    String path = getSwiftToolchainPath();
    return path != null && new java.io.File(path).isDirectory() ? new SwiftToolchain(new java.io.File(path)) : null;
  }

  public boolean isBroken() {
    return myBroken || !getInstallation().isValid();
  }

  /** Marks this installation broken (it changed on disk); the work that needs Xcode stops. */
  public void setBroken() {
    myBroken = true;
  }

  /** The toolchain chosen through TOOLCHAINS, or null for Xcode's default one. */
  @Nullable
  public String getToolchainBundleId() {
    String toolchains = System.getenv("TOOLCHAINS");
    return toolchains == null || toolchains.isEmpty() ? null : toolchains;
  }

  /** Makes the tool see the real macOS version (not the 10.16 compatibility one) when it asks for it. */
  public void applySystemVersionCompat(@NotNull GeneralCommandLine commandLine) {
    commandLine.getEnvironment().put("SYSTEM_VERSION_COMPAT", "0");
  }

  /** Xcode's preferences. */
  @NotNull
  public Plist getSettings() {
    return getInstallation().getSettings();
  }

  /** The application-wide custom build settings of Xcode's preferences. */
  @NotNull
  public Dictionary getBuildSettings() {
    return getSettings().getDictionary(getInstallation().getBuildSettingsKey(), Dictionary.EMPTY_DICTIONARY);
  }

  /** The {@code Xcode.app} folder. */
  @NotNull
  public String getApplicationFilePath() {
    return getBasePath();
  }

  /**
   * Opens a file (a project, a workspace, a source) in Xcode with {@code open -a Xcode.app FILE}; false when that
   * can't run (no {@code open}, as off macOS) or Xcode is broken.
   */
  public boolean openFileInXcode(@NotNull String path) {
    if (isBroken()) {
      XCLog.LOG.warn("Cannot open " + path + ": " + this + " is broken");
      return false;
    }
    try {
      Process process = new ProcessBuilder("open", "-a", getApplicationFilePath(), path).redirectErrorStream(true).start();
      return process.waitFor() == 0;
    }
    catch (IOException e) {
      XCLog.LOG.warn("Cannot open " + path + " in Xcode: " + e.getMessage());
      return false;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /** Opens the Xcode project that holds the file (else the project's first one), then the file itself. */
  public boolean openFileInXcodeWithProjectOpened(@NotNull Project project, @NotNull VirtualFile file) {
    PBXProjectFile projectFile = findProjectFor(project, file);
    if (projectFile != null && !openFileInXcode(projectFile.getXcodeProjFile().getPath())) return false;
    return openFileInXcode(file.getPath());
  }

  @Nullable
  private static PBXProjectFile findProjectFor(@NotNull Project project, @NotNull VirtualFile file) {
    List<PBXProjectFile> projects = XcodeMetaData.getInstance(project).getAllProjects();
    for (PBXProjectFile each : projects) {
      if (!each.findReferences(file).isEmpty()) return each;
    }
    return projects.isEmpty() ? null : projects.get(0);
  }
}
