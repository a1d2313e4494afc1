/*
 * Extends the Xcode service with cached build and derived-data locations, test-only overrides for
 * build settings and those locations, and actions that open a project in Xcode or ask the user to
 * trust it. The constructor registers a VFS listener tied to this service's lifetime. Both
 * location getters compute their value from the Xcode settings on first use and cache it, unless a
 * test flag is set. A test change to build settings ends in a write action that sends
 * BUILD_SETTINGS_CHANGED to every open, undisposed project.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.ide.IdeBundle;
import com.intellij.openapi.Disposable;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.jetbrains.cidr.CocoaCommonBundle;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.xcode.model.BuildLocation;
import com.jetbrains.cidr.xcode.model.DerivedDataLocation;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectEvent;
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.refresh.XcodeVfsChangeListener;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class XcodeEx extends Xcode implements Disposable {

  /**
   * Null means no test override. Once set, both location getters skip their caches. It is volatile
   * because the getters read it without locking.
   */
  private volatile Boolean myShouldUseDerivedBuildLocationInTests;
  /**
   * Stays empty until the first getBuildLocation call made without a test override. Each Ref also
   * serves as its own lock.
   */
  private final Ref<BuildLocation> myBuildLocation = new Ref<>();
  private final Ref<DerivedDataLocation> myDerivedDataLocation = new Ref<>();

  public static @NotNull XcodeEx getInstance() {
    return ((XcodeEx)Xcode.getInstance());
  }

  public XcodeEx() {
    // Passing this as the parent disposable ties the listener's registration to this service, so
    // the listener is removed when the service is disposed.
    VirtualFileManager.getInstance().addAsyncFileListener(new XcodeVfsChangeListener(getInstallation()), this);
  }

  @TestOnly
  public void setBuildSettingValueInTests(@NotNull String name, @Nullable Object value) {
    // Builds a new Plist from the current build settings plus the one changed attribute and stores
    // it under the installation's key. Projects are then notified inside a write action.
    Plist newSettings = new Plist();
    newSettings.putAll(getBuildSettings());
    newSettings.setAttribute(name, value);
    getSettings().setAttribute(getInstallation().getBuildSettingsKey(), newSettings);
    WriteAction.runAndWait(() -> buildSettingsChanged());
  }

  @TestOnly
  public void setShouldUseDerivedBuildLocationInTests(@Nullable Boolean flagOrNullToReset) {
    setShouldUseDerivedBuildLocationInTests(flagOrNullToReset, true);
  }

  @TestOnly
  public void setShouldUseDerivedBuildLocationInTests(@Nullable Boolean flagOrNullToReset, boolean overwrite) {
    // With overwrite false, an existing flag is kept and only an unset flag is replaced.
    if (myShouldUseDerivedBuildLocationInTests == null || overwrite) {
      // A refresh happens only when switching between two non-null values. TRUE to FALSE
      // refreshes, while null to TRUE or TRUE to null does not.
      boolean wasChanged = myShouldUseDerivedBuildLocationInTests != null && myShouldUseDerivedBuildLocationInTests != flagOrNullToReset && flagOrNullToReset != null;
      myShouldUseDerivedBuildLocationInTests = flagOrNullToReset;
      if (wasChanged) {
        WriteAction.runAndWait(() -> {
          // Symbol tables are not built while the build settings are refreshed.
          FileSymbolTablesCache.SymbolsProperties symbolsProperties =
            FileSymbolTablesCache.setShouldBuildTablesInTests(
              new FileSymbolTablesCache.SymbolsProperties(FileSymbolTablesCache.SymbolsProperties.SymbolsKind.NO_SYMBOLS, true, true));
          // The finally block restores the previous symbol-table setting even if notifying a
          // project throws.
          try {
            buildSettingsChanged();
          }
          finally {
            FileSymbolTablesCache.setShouldBuildTablesInTests(symbolsProperties);
          }
        });
      }
    }
  }

  public @NotNull BuildLocation getBuildLocation() {
    // A test flag of true maps to UNIQUE_DERIVED_DATA_SUBFOLDER and false maps to
    // USE_TARGET_SETTINGS. Neither result is cached.
    if (myShouldUseDerivedBuildLocationInTests != null) {
      return BuildLocation.createWithType(myShouldUseDerivedBuildLocationInTests
                                          ? BuildLocation.Type.UNIQUE_DERIVED_DATA_SUBFOLDER
                                          : BuildLocation.Type.USE_TARGET_SETTINGS, false);
    }

    final BuildLocation buildLocation;
    // Locking on the Ref means concurrent first calls read the settings once and all return the
    // same instance.
    synchronized (myBuildLocation) {
      if (myBuildLocation.isNull()) {
        myBuildLocation.set(BuildLocation.createFromXcodeSettings(getSettings()));
      }
      buildLocation = myBuildLocation.get();
    }
    return buildLocation;
  }

  public @NotNull DerivedDataLocation getDerivedDataLocation() {
    // Any non-null test flag, true or false, yields the default location instead of the one from
    // the settings.
    if (myShouldUseDerivedBuildLocationInTests != null) {
      return DerivedDataLocation.createDefault();
    }

    final DerivedDataLocation location;
    synchronized (myDerivedDataLocation) {
      if (myDerivedDataLocation.isNull()) {
        myDerivedDataLocation.set(DerivedDataLocation.createFromXcodeSettings(getSettings()));
      }
      location = myDerivedDataLocation.get();
    }
    return location;
  }

  @TestOnly
  public void setDerivedDataLocation(@NotNull DerivedDataLocation derivedDataLocation) {
    myDerivedDataLocation.set(derivedDataLocation);
  }

  private static void buildSettingsChanged() {
    // Disposed projects are skipped so no tracker is requested for them. Both callers run this
    // inside a write action.
    for (Project each : ProjectManager.getInstance().getOpenProjects()) {
      if (!each.isDisposed()) {
        XcodeProjectTrackers.getInstance(each).workspaceChanged(XcodeProjectEvent.BUILD_SETTINGS_CHANGED);
      }
    }
  }

  public void openProjectInXcode(@NotNull Project project) {
    VirtualFile projectFile = XcodeMetaData.getInstance(project).getProjectOrWorkspaceFile();
    File fileToOpen = projectFile != null ? VfsUtilCore.virtualToIoFile(projectFile) : null;
    // The Swift package path is a fallback, used only when the metadata has no project or
    // workspace file. If neither exists, nothing is opened.
    if (fileToOpen == null && SwiftPackageManagerWorkspace.getInstance(project).isInitialized()) {
      fileToOpen = SwiftPackageManagerWorkspace.getInstance(project).getProjectPath().toFile();
    }
    if (fileToOpen != null) {
      openFileInXcode(fileToOpen.getPath());
    }
  }

  public boolean confirmProjectIsTrusted(@NotNull Project project) {
    // Only untrusted projects with script phases need confirmation.
    if (!TrustedProjects.isTrusted(project) && XcodeMetaData.getInstance(project).containsScriptPhase()) {
      String xcode = CocoaCommonBundle.message("xcode");
      return TrustedProjects.confirmLoadingUntrustedProject(
        project,
        IdeBundle.message("untrusted.project.dialog.title", xcode, 1),
        IdeBundle.message("untrusted.project.dialog.text", xcode, 1),
        IdeBundle.message("untrusted.project.dialog.trust.button"),
        IdeBundle.message("untrusted.project.dialog.distrust.button"));
    }
    // Trusted projects and projects without script phases pass without showing a dialog.
    return true;
  }

  /** The VFS listener registered with this service goes with it. */
  @Override
  public void dispose() {
  }
}
