/*
 * Models where Xcode puts build products, intermediates and index data, built from one of three
 * settings plists and resolved into concrete directories. Each factory maps a style value to a
 * Type. createInner fills a missing shared folder name or custom setting with a default and logs a
 * warning, and the private constructor then asserts the per-type invariants. Products and
 * intermediates paths go through getSpecificPath, which prefers the common build directory and
 * otherwise resolves custom paths by their location kind. Index paths always sit under the
 * per-workspace derived data folder: the escaped project name plus, unless derived data is
 * relative to the workspace, a hash of the project path.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildLocation {
  @NonNls private static final String BUILD_PATH = "Build";
  /**
   * Fixed once, when the class is initialised, from the installed Xcode version: version 14 or
   * later gives "Index.noindex", anything earlier gives "Index".
   */
  @NonNls public static final String INDEX_PATH =
    Xcode.getInstance().getVersion().isOrGreaterThan(14) ? "Index.noindex" : "Index";
  @NonNls private static final String PRODUCTS_PATH = "Products";
  @NonNls private static final String INTERMEDIATES_PATH = "Intermediates.noindex";

  /**
   * Fallback shared build folder names when the settings give none: this one is used for
   * Xcode-wide settings, and the next one for workspace settings.
   */
  @NonNls private static final String DEFAULT_SHARED_BUILD_PATH_XCODE = "XcodeShared";
  @NonNls private static final String DEFAULT_SHARED_BUILD_PATH_WORKSPACE = "Build";
  /**
   * Fallback custom paths; they are resolved relative to the custom location kind, and for
   * ABSOLUTE createInner prefixes them with the user home.
   */
  @NonNls private static final String DEFAULT_CUSTOM_BUILD_PRODUCTS_PATH = "Build/Products2";
  @NonNls private static final String DEFAULT_CUSTOM_BUILD_INTERMEDIATES_PATH = "Build/Intermediates2";

  /**
   * Values of IDEBuildLocationStyle in the Xcode-wide settings; there is no entry for
   * USE_APP_PREFERENCES, so createFromXcodeSettings never produces it.
   */
  @NonNls
  private static final Map<String, Type> XCODE_LOCATION_TYPE_MAPPING = Map.of(
    "Unique", Type.UNIQUE_DERIVED_DATA_SUBFOLDER,
    "Shared", Type.SHARED_DERIVED_DATA_SUBFOLDER,
    "Custom", Type.CUSTOM_LOCATION,
    "DeterminedByTargets", Type.USE_TARGET_SETTINGS
  );
  @NonNls
  private static final Map<String, Type> WORKSPACE_43_LOCATION_TYPE_MAPPING = Map.of(
    "UseAppPreferences", Type.USE_APP_PREFERENCES,
    "UniqueDerivedDataSubfolder", Type.UNIQUE_DERIVED_DATA_SUBFOLDER,
    "SharedDerivedDataSubfolder", Type.SHARED_DERIVED_DATA_SUBFOLDER,
    "CustomLocation", Type.CUSTOM_LOCATION,
    "UseTargetSettings", Type.USE_TARGET_SETTINGS
  );
  /**
   * Numeric styles from the older workspace settings; keys are Long, so a lookup matches only Long
   * values, and only these three types can result, none of which carries folder names or paths.
   */
  private static final Map<Long, Type> WORKSPACE_40_LOCATION_TYPE_MAPPING = Map.of(
    0L, Type.USE_APP_PREFERENCES,
    1L, Type.UNIQUE_DERIVED_DATA_SUBFOLDER,
    2L, Type.USE_TARGET_SETTINGS
  );
  @NonNls
  private static final Map<String, CustomBuildLocationType> CUSTOM_LOCATION_TYPE_MAPPING = Map.of(
    "RelativeToDerivedData", CustomBuildLocationType.RELATIVE_TO_DERIVED_DATA,
    "RelativeToWorkspace", CustomBuildLocationType.RELATIVE_TO_WORKSPACE,
    "Absolute", CustomBuildLocationType.ABSOLUTE
  );

  public enum Type {
    USE_APP_PREFERENCES,
    UNIQUE_DERIVED_DATA_SUBFOLDER,
    SHARED_DERIVED_DATA_SUBFOLDER,
    CUSTOM_LOCATION,
    USE_TARGET_SETTINGS;
  }

  public enum CustomBuildLocationType {
    RELATIVE_TO_DERIVED_DATA,
    RELATIVE_TO_WORKSPACE,
    ABSOLUTE
  }

  private enum PathKind {
    PRODUCTS,
    INTERMEDIATES
  }

  /**
   * mySharedBuildFolderName is non-null for SHARED_DERIVED_DATA_SUBFOLDER, and the three custom
   * fields are non-null for CUSTOM_LOCATION; createInner leaves them null for every other type.
   */
  @NotNull private final Type myType;
  @Nullable private final String mySharedBuildFolderName;
  @Nullable private final CustomBuildLocationType myCustomBuildLocationType;
  @Nullable private final String myCustomBuildProductsPath;
  @Nullable private final String myCustomBuildIntermediatesPath;

  @NotNull
  public static BuildLocation createFromXcodeSettings(@NotNull final Plist settings) {
    final var buildStyle = settings.getString("IDEBuildLocationStyle");
    if (buildStyle == null) {
      // no location style set: fall back to the boolean "determined by targets" flag
      final var isUseTargetSettings = settings.getBoolean("IDEBuildProductsLocationDeterminedByTargets", false);
      return new BuildLocation(
        isUseTargetSettings ? Type.USE_TARGET_SETTINGS : Type.UNIQUE_DERIVED_DATA_SUBFOLDER,
        null, null, null, null
      );
    }

    // An unknown style still yields a usable UNIQUE_DERIVED_DATA_SUBFOLDER location, whereas both
    // workspace factories return null in the same case.
    final var type = XCODE_LOCATION_TYPE_MAPPING.get(buildStyle);
    if (type == null) {
      OCLog.LOG.warn("Unsupported IDEBuildLocationStyle value: " + buildStyle);
      return new BuildLocation(Type.UNIQUE_DERIVED_DATA_SUBFOLDER, null, null, null, null);
    }

    // false makes a missing shared folder name default to "XcodeShared".
    return createInner(
      type,
      settings.getString("IDESharedBuildFolderName"),
      settings.getString("IDECustomBuildLocationType"),
      settings.getString("IDECustomBuildProductsPath"),
      settings.getString("IDECustomBuildIntermediatesPath"),
      false
    );
  }

  @Nullable
  public static BuildLocation createFromWorkspace43Settings(@NotNull final Plist settings) {
    final var buildStyle = settings.getString("BuildLocationStyle");
    if (buildStyle == null) {
      // null tells the caller that this workspace sets no build location style.
      return null;
    }

    final var type = WORKSPACE_43_LOCATION_TYPE_MAPPING.get(buildStyle);
    if (type == null) {
      OCLog.LOG.warn("Unsupported BuildLocationStyle value: " + buildStyle);
      return null;
    }

    // true makes a missing shared folder name default to "Build".
    return createInner(
      type,
      settings.getString("SharedBuildFolderName"),
      settings.getString("CustomBuildLocationType"),
      settings.getString("CustomBuildProductsPath"),
      settings.getString("CustomBuildIntermediatesPath"),
      true
    );
  }

  @Nullable
  public static BuildLocation createFromWorkspace40Settings(@NotNull final Plist settings) {
    final var typeValue = settings.getInteger("IDEWorkspaceUserSettings_BuildLocationStyle");
    if (typeValue == null) {
      return null;
    }

    final var type = WORKSPACE_40_LOCATION_TYPE_MAPPING.get(typeValue);
    if (type == null) {
      OCLog.LOG.warn("Unsupported IDEWorkspaceUserSettings_BuildLocationStyle value: " + typeValue);
      return null;
    }

    return new BuildLocation(type, null, null, null, null);
  }

  @NotNull
  public static BuildLocation createWithType(@NotNull final Type type, final boolean isCreatingFromWorkspace) {
    // With all strings null, the shared and custom types get their defaults and a warning; for
    // example createWithType(SHARED_DERIVED_DATA_SUBFOLDER, true) gets the folder name "Build".
    return createInner(type, null, null, null, null, isCreatingFromWorkspace);
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  @Nullable
  public File getProductsPath(@NotNull final XcodeMetaData xcodeMetaData) {
    return getSpecificPath(xcodeMetaData, PathKind.PRODUCTS);
  }

  @Nullable
  public File getIntermediatesPath(@NotNull final XcodeMetaData xcodeMetaData) {
    return getSpecificPath(xcodeMetaData, PathKind.INTERMEDIATES);
  }

  /**
   * Depends only on the metadata, not on myType.
   */
  @Nullable
  public File getIndexPath(@NotNull final XcodeMetaData xcodeMetaData) {
    final var derivedDataDir = getWorkspaceDerivedDataDir(xcodeMetaData);
    if (derivedDataDir == null) return null;
    return new File(derivedDataDir, INDEX_PATH);
  }

  @Nullable
  public File getIntermediatesIndexPath(@NotNull final XcodeMetaData xcodeMetaData) {
    final var indexPath = getIndexPath(xcodeMetaData);
    if (indexPath == null) return null;
    // For example <derived data>/App-<hash>/Index.noindex/Build/Intermediates.noindex with Xcode
    // 14 or later.
    return new File(new File(indexPath, BUILD_PATH), INTERMEDIATES_PATH);
  }

  @Nullable
  public File getProductsBuildIndexPath(@NotNull final XcodeMetaData xcodeMetaData) {
    final var indexPath = getIndexPath(xcodeMetaData);
    if (indexPath == null) return null;
    return new File(new File(indexPath, BUILD_PATH), PRODUCTS_PATH);
  }

  @Nullable
  private File getSpecificPath(@NotNull final XcodeMetaData xcodeMetaData, @NotNull final PathKind kind) {
    // Derived-data types resolve here; for example UNIQUE gives <derived
    // data>/App-<hash>/Build/Products.
    final var buildDirectory = getCommonBuildDirectory(xcodeMetaData);
    if (buildDirectory != null) {
      return new File(buildDirectory, kind == PathKind.PRODUCTS ? PRODUCTS_PATH : INTERMEDIATES_PATH);
    }

    // USE_APP_PREFERENCES and USE_TARGET_SETTINGS fall through to null, because neither has a
    // common build directory or custom paths.
    if (myType == Type.CUSTOM_LOCATION) {
      final var path = kind == PathKind.PRODUCTS ? myCustomBuildProductsPath : myCustomBuildIntermediatesPath;
      assert path != null;
      assert myCustomBuildLocationType != null;
      switch (myCustomBuildLocationType) {
        case RELATIVE_TO_DERIVED_DATA:
          return xcodeMetaData.getDerivedDataSubFile(path);
        case RELATIVE_TO_WORKSPACE:
          final var file = xcodeMetaData.getProjectOrWorkspaceFile();
          // Resolved against the folder that contains the project or workspace file; for example
          // /a/App.xcodeproj with Build/Products2 gives /a/Build/Products2.
          return file == null ? null : new File(file.getParent().getPath(), path);
        case ABSOLUTE:
          return new File(path);
      }
    }
    return null;
  }

  @Nullable
  public File getCommonBuildDirectory(@NotNull final XcodeMetaData xcodeMetaData) {
    // Only the two derived-data subfolder types have a common directory that holds both Products
    // and Intermediates.
    switch (myType) {
      case UNIQUE_DERIVED_DATA_SUBFOLDER:
        final var derivedDataDir = getWorkspaceDerivedDataDir(xcodeMetaData);
        return derivedDataDir != null ? new File(derivedDataDir, BUILD_PATH) : null;

      case SHARED_DERIVED_DATA_SUBFOLDER:
        assert mySharedBuildFolderName != null;
        // Resolved directly under the derived data root rather than under the per-workspace
        // folder, so every workspace that uses the same name gets the same directory.
        return xcodeMetaData.getDerivedDataSubFile(mySharedBuildFolderName);

      case USE_APP_PREFERENCES:
      case CUSTOM_LOCATION:
      case USE_TARGET_SETTINGS:
        return null;
    }
    return null;
  }

  @Nullable
  public File getWorkspaceDerivedDataDir(@NotNull final XcodeMetaData xcodeMetaData) {
    final var file = xcodeMetaData.getProjectOrWorkspaceFile();
    if (file == null) return null;

    // The per-workspace folder name starts with the escaped name of the project or workspace file,
    // without its extension.
    var folderName = XcodeProjectsUtil.getEscapedProjectName(file.getNameWithoutExtension());

    // When derived data lives relative to the workspace, the bare name is used; otherwise a hash
    // of the path is appended to keep it distinct from same-named projects elsewhere.
    if (xcodeMetaData.getDerivedDataLocation().getType() != DerivedDataLocation.Type.RELATIVE_TO_WORKSPACE) {
      var xcodeProjectOrWorkspacePath = file.getPath();
      // The hash is computed with the leading "/private" removed, so /private/var/x and /var/x
      // give the same folder name.
      if (xcodeProjectOrWorkspacePath.startsWith("/private/var/")) {
        xcodeProjectOrWorkspacePath = xcodeProjectOrWorkspacePath.substring("/private".length());
      }

      final var uniqueHash = XcodeProjectsUtil.getUniqueProjectHash(xcodeProjectOrWorkspacePath);
      // For example "App" becomes "App-<hash>".
      folderName += "-" + uniqueHash;
    }

    return xcodeMetaData.getDerivedDataSubFile(folderName);
  }

  /**
   * Returns null for USE_APP_PREFERENCES because that type leaves the choice to other settings;
   * every other type gives true or false.
   */
  @Nullable
  public Boolean isDeterminedByTarget() {
    if (myType == Type.USE_APP_PREFERENCES) {
      return null;
    }
    return myType == Type.USE_TARGET_SETTINGS;
  }

  /**
   * Binds a metadata object to this location so that callers of BuildLocationPaths need no
   * argument; as an inner class it delegates to the enclosing instance.
   */
  final class Holder implements BuildLocationPaths {
    @NotNull private final XcodeMetaData metaData;

    Holder(@NotNull final XcodeMetaData metaData) {
      this.metaData = metaData;
    }

    @Override
    @Nullable
    public File getProductsPath() {
      return BuildLocation.this.getProductsPath(metaData);
    }

    @Override
    @Nullable
    public File getIntermediatesPath() {
      return BuildLocation.this.getIntermediatesPath(metaData);
    }
  }


  /**
   * The per-type preconditions are checked only when assertions are enabled; callers get them met
   * through createInner.
   */
  private BuildLocation(@NotNull final Type type,
                        @Nullable final String sharedBuildFolderName,
                        @Nullable final CustomBuildLocationType customBuildLocationType,
                        @Nullable final String customBuildProductsPath,
                        @Nullable final String customBuildIntermediatesPath) {
    myType = type;

    if (type == Type.SHARED_DERIVED_DATA_SUBFOLDER) {
      assert sharedBuildFolderName != null;
    }
    mySharedBuildFolderName = sharedBuildFolderName;

    if (type == Type.CUSTOM_LOCATION) {
      assert customBuildLocationType != null && customBuildProductsPath != null && customBuildIntermediatesPath != null;
    }
    myCustomBuildLocationType = customBuildLocationType;
    myCustomBuildProductsPath = customBuildProductsPath;
    myCustomBuildIntermediatesPath = customBuildIntermediatesPath;
  }

  @NotNull
  private static BuildLocation createInner(@NotNull final BuildLocation.Type type,
                                           @Nullable final String sharedBuildFolderName,
                                           @Nullable final String customBuildLocationType,
                                           @Nullable String customBuildProductsPath,
                                           @Nullable String customBuildIntermediatesPath,
                                           final boolean isCreatingFromWorkspace) {
    // Maps raw setting strings into the constructor's invariants: only
    // SHARED_DERIVED_DATA_SUBFOLDER and CUSTOM_LOCATION keep any strings, and every other type
    // drops them.
    return switch (type) {
      case UNIQUE_DERIVED_DATA_SUBFOLDER, USE_APP_PREFERENCES, USE_TARGET_SETTINGS ->
        new BuildLocation(type, null, null, null, null);
      case SHARED_DERIVED_DATA_SUBFOLDER -> {
        if (sharedBuildFolderName == null) {
          OCLog.LOG.warn("SharedBuildFolderName is null");
        }
        yield new BuildLocation(
          BuildLocation.Type.SHARED_DERIVED_DATA_SUBFOLDER,
          sharedBuildFolderName != null ? sharedBuildFolderName
                                        : isCreatingFromWorkspace
                                          ? DEFAULT_SHARED_BUILD_PATH_WORKSPACE
                                          : DEFAULT_SHARED_BUILD_PATH_XCODE,
          null, null, null
        );
      }
      case CUSTOM_LOCATION -> {
        // A missing value and a value with no mapping both fall back to RELATIVE_TO_DERIVED_DATA.
        var locationType = customBuildLocationType != null ? CUSTOM_LOCATION_TYPE_MAPPING.get(customBuildLocationType) : null;
        if (locationType == null) {
          OCLog.LOG.warn("CustomBuildLocationType is null");
          locationType = CustomBuildLocationType.RELATIVE_TO_DERIVED_DATA;
        }
        if (customBuildProductsPath == null) {
          OCLog.LOG.warn("CustomBuildProductsPath is null");
          customBuildProductsPath = DEFAULT_CUSTOM_BUILD_PRODUCTS_PATH;
          // A default path has to be absolute for ABSOLUTE; for example with home /home/u it
          // becomes /home/u/Build/Products2.
          if (locationType == CustomBuildLocationType.ABSOLUTE) {
            customBuildProductsPath = SystemProperties.getUserHome() + "/" + customBuildProductsPath;
          }
        }
        // Same defaulting as the products path, giving for example /home/u/Build/Intermediates2
        // under ABSOLUTE.
        if (customBuildIntermediatesPath == null) {
          OCLog.LOG.warn("CustomBuildIntermediatesPath is null");
          customBuildIntermediatesPath = DEFAULT_CUSTOM_BUILD_INTERMEDIATES_PATH;
          if (locationType == CustomBuildLocationType.ABSOLUTE) {
            customBuildIntermediatesPath = SystemProperties.getUserHome() + "/" + customBuildIntermediatesPath;
          }
        }

        yield new BuildLocation(
          BuildLocation.Type.CUSTOM_LOCATION,
          null,
          locationType,
          customBuildProductsPath,
          customBuildIntermediatesPath
        );
      }
    };
  }
}
