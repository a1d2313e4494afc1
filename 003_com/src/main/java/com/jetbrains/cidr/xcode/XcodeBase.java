package com.jetbrains.cidr.xcode;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * The Xcode installation in use (an application service). It is found, in this order, from the system property
 * {@code xcode.path}, the {@code DEVELOPER_DIR} environment variable (the {@code Contents/Developer} folder of an
 * {@code Xcode.app}), or {@code /Applications/Xcode.app}.
 */
public class XcodeBase {
  public static final String DEFAULT_PATH = "/Applications/Xcode.app";
  public static final String UNKNOWN_VERSION = "unknown";

  @NotNull private volatile XcodeInstallation myInstallation;

  public XcodeBase() {
    this(new XcodeInstallation(findDefaultBaseFile()));
  }

  public XcodeBase(@NotNull XcodeInstallation installation) {
    myInstallation = installation;
  }

  @NotNull
  public static XcodeBase getInstance() {
    return ApplicationManager.getApplication().getService(XcodeBase.class);
  }

  @NotNull
  static File findDefaultBaseFile() {
    String path = System.getProperty("xcode.path");
    if (path == null) {
      String developerDir = System.getenv("DEVELOPER_DIR");
      if (developerDir != null) {
        File dir = new File(developerDir);
        File contents = dir.getParentFile();
        path = "Developer".equals(dir.getName()) && contents != null && "Contents".equals(contents.getName()) && contents.getParentFile() != null
               ? contents.getParentFile().getPath()
               : developerDir;
      }
    }
    return new File(path == null ? DEFAULT_PATH : path);
  }

  @NotNull
  public XcodeInstallation getInstallation() {
    return myInstallation;
  }

  public void setInstallation(@NotNull XcodeInstallation installation) {
    myInstallation = installation;
  }

  /** The {@code Xcode.app} folder. */
  @NotNull
  public File getBaseFile() {
    return myInstallation.getBaseFile();
  }

  @NotNull
  public String getBasePath() {
    return myInstallation.getBasePath();
  }

  public boolean isInstalled() {
    return myInstallation.isInstalled();
  }

  /** The marketing version, e.g. {@code 15.2}, or {@link #UNKNOWN_VERSION}. */
  @NotNull
  public String getVersionString() {
    String version = myInstallation.getVersion();
    return version.isEmpty() ? UNKNOWN_VERSION : version;
  }

  /** The version as numbers; 0.0.0 when unknown. */
  @NotNull
  public Version getVersion() {
    Version version = Version.parseVersion(myInstallation.getVersion());
    return version == null ? new Version(0, 0, 0) : version;
  }

  @NotNull
  public String getBuildVersionString() {
    return myInstallation.getBuildVersionString();
  }

  @NotNull
  public String getDisplayVersion() {
    return myInstallation.getDisplayVersion();
  }

  /** A file under the developer folder ({@code Contents/Developer}). */
  @NotNull
  public File getSubFile(@NotNull String relativePath) {
    return new File(new File(getBaseFile(), "Contents/Developer"), relativePath);
  }

  @NotNull
  public String getSubFilePath(@NotNull String relativePath) {
    return getSubFile(relativePath).getPath();
  }

  /** A file under the application's {@code Contents} folder; the folder itself for a null path. */
  @NotNull
  public File getApplicationContentsSubFile(@Nullable String relativePath) {
    File contents = new File(getBaseFile(), "Contents");
    return relativePath == null ? contents : new File(contents, relativePath);
  }

  @NotNull
  public String getApplicationContentsSubFilePath(@Nullable String relativePath) {
    return getApplicationContentsSubFile(relativePath).getPath();
  }

  /** A file under the developer applications folder ({@code Contents/Applications}); the folder itself for a null path. */
  @NotNull
  public String getApplicationsSubFilePath(@Nullable String relativePath) {
    return getApplicationContentsSubFilePath(relativePath == null ? "Applications" : "Applications/" + relativePath);
  }

  @NotNull
  public String getXcodebuildPath() {
    return getSubFilePath("usr/bin/xcodebuild");
  }

  @Override
  public String toString() {
    return myInstallation.toString();
  }
}
