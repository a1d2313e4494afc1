/*
 * Describes where Xcode puts derived build data, as one of three location kinds plus an optional
 * path, and turns that into a concrete directory. Instances come from either an Xcode preferences
 * plist or a workspace settings plist, or from two shared singletons. When the registry override
 * is on, both plist factories skip the plist and return the IDE's own absolute directory.
 * getDerivedDataPath resolves the stored path at use time: workspace-relative paths are resolved
 * against the folder holding the project or workspace file.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.registry.RegistryValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.OCCorePathManager;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DerivedDataLocation {

  public enum Type {
    DEFAULT,
    RELATIVE_TO_WORKSPACE,
    ABSOLUTE
  }

  /**
   * Maps the workspace plist's DerivedDataLocationStyle strings to location kinds; any other
   * string is treated as unsupported by createFromWorkspaceSettings.
   */
  @NonNls
  private static final Map<String, Type> WORKSPACE_LOCATION_TYPE_MAPPING = Map.of(
    "Default", Type.DEFAULT,
    "WorkspaceRelativePath", Type.RELATIVE_TO_WORKSPACE,
    "AbsolutePath", Type.ABSOLUTE);

  /**
   * Read once, when the class is initialized, so later registry changes have no effect until
   * restart.
   */
  private static final boolean ALWAYS_USE_CUSTOM_DERIVED_DATA = getDerivedDataOverrideRegistrySetting();
  private static final String DEFAULT_WORKSPACE_CUSTOM_LOCATION = "DerivedData";

  /**
   * Returns true while the registry key still has its default value; only an explicit user change
   * makes the key's own boolean value decide.
   */
  private static boolean getDerivedDataOverrideRegistrySetting() {
    final RegistryValue registryValue = Registry.get("cidr.xcode.derived.data.override");
    return !registryValue.isChangedFromDefault() || registryValue.asBoolean();
  }

  @NotNull
  public static DerivedDataLocation createFromXcodeSettings(@NotNull Plist settings) {
    if (ALWAYS_USE_CUSTOM_DERIVED_DATA) {
      return createAppCodeCustom();
    }
    final String customLocation = settings.getString("IDECustomDerivedDataLocation");
    if (customLocation == null) {
      return createDefault();
    }

    // A leading slash makes the path absolute: "/tmp/DD" becomes ABSOLUTE, while "Build/DD"
    // becomes RELATIVE_TO_WORKSPACE.
    final Type locationType = customLocation.startsWith("/") ? Type.ABSOLUTE : Type.RELATIVE_TO_WORKSPACE;
    return new DerivedDataLocation(locationType, customLocation);
  }

  /**
   * Returns null when the plist has no style key, so callers can fall back to another settings
   * source; an unknown style falls back to the Xcode default instead.
   */
  @Nullable
  public static DerivedDataLocation createFromWorkspaceSettings(@NotNull Plist settings) {
    if (ALWAYS_USE_CUSTOM_DERIVED_DATA) {
      return createAppCodeCustom();
    }
    final String derivedDataLocationStyle = settings.getString("DerivedDataLocationStyle");
    if (derivedDataLocationStyle == null) {
      return null;
    }

    final Type locationType = WORKSPACE_LOCATION_TYPE_MAPPING.get(derivedDataLocationStyle);
    if (locationType == null) {
      OCLog.LOG.warn("Unsupported DerivedDataLocationStyle value: " + derivedDataLocationStyle);
      return createDefault();
    }

    String customLocation = settings.getString("DerivedDataCustomLocation");
    if (customLocation == null) {
      OCLog.LOG.warn("DerivedDataCustomLocation is null");
      // A style was given without a path, so the plain folder name "DerivedData" is used, relative
      // or absolute as the style says.
      customLocation = DEFAULT_WORKSPACE_CUSTOM_LOCATION;
    }

    return new DerivedDataLocation(locationType, customLocation);
  }

  /**
   * Shared instances; the two create methods return these same objects, so no new instance is
   * built per call.
   */
  private static final DerivedDataLocation XCODE_DEFAULT = new DerivedDataLocation(Type.DEFAULT, null);
  private static final DerivedDataLocation APPCODE_CUSTOM = new DerivedDataLocation(Type.ABSOLUTE, OCPathManager.getCustomDerivedDataDir().getPath());

  @NotNull private final Type myLocationType;
  @Nullable private final String myLocationPath;

  @NotNull
  public static DerivedDataLocation createDefault() {
    return XCODE_DEFAULT;
  }

  @NotNull
  public static DerivedDataLocation createAppCodeCustom() {
    return APPCODE_CUSTOM;
  }

  private DerivedDataLocation(@NotNull Type locationType, @Nullable String locationPath) {
    // Every kind except DEFAULT needs a path, because getDerivedDataPath builds the directory from
    // it.
    assert locationType == Type.DEFAULT || locationPath != null;
    myLocationType = locationType;
    myLocationPath = locationPath;
  }

  @NotNull
  public Type getType() {
    return myLocationType;
  }

  @NotNull
  public File getDerivedDataPath(@Nullable XcodeMetaData xcodeMetaData) {
    return switch (myLocationType) {
        case DEFAULT -> getDefaultDerivedDataDir();

        case RELATIVE_TO_WORKSPACE -> {
          assert myLocationPath != null;
          assert xcodeMetaData != null;
          final VirtualFile xcodeProj = xcodeMetaData.getProjectOrWorkspaceFile();
          if (xcodeProj == null) {
            OCLog.LOG.warn("Workspace file is null");
            yield getDefaultDerivedDataDir();
          }
          // Resolved against the parent folder of the project file: a project at /a/App.xcodeproj
          // with path "Build" yields /a/Build.
          yield new File(xcodeProj.getParent().getPath(), myLocationPath);
        }

        case ABSOLUTE -> {
          assert myLocationPath != null;
          yield new File(myLocationPath);
        }
    };
  }

  @NotNull
  private static File getDefaultDerivedDataDir() {
    // unit tests use the custom directory instead of the user's Xcode one
    return ApplicationManager.getApplication().isUnitTestMode()
           ? OCPathManager.getCustomDerivedDataDir()
           : OCCorePathManager.getUserLibrarySubFile("Developer/Xcode/DerivedData");
  }
}
