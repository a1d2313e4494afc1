/*
 * Extends Xcode with test hooks for build settings and with helpers that open a project or file in
 * the Xcode application. The test overrides either replace the stored build settings or force the
 * derived-build-location answer. A change raises the build-settings modification count of each
 * open, undisposed project. Opening goes through NSWorkspace via the Foundation bridge. An
 * optional follow-up Runnable is scheduled on the Swing thread after a delay that depends on
 * whether Xcode was already running.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.intellij.util.Alarm;
import com.jetbrains.cidr.AppleScript;
import com.jetbrains.cidr.interfaceBuilder.IBEditorAcceptor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.objc.OCLog;

import javax.script.ScriptException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeEx extends Xcode {
  /**
   * Null means no test override, so shouldUseDerivedBuildLocation reads the real Xcode settings.
   */
  private static volatile Boolean ourUseDerivedBuildLocationInTests = null;

  public static void setBuildSettingValueInTests(@NotNull String settingName, @Nullable Object value) {
    // Builds a fresh Plist from the current settings plus the one changed key and stores it under
    // the installation's build-settings key, then notifies open projects; a null value is
    // accepted.
    final Plist plist = new Plist();
    plist.putAll(getBuildSettings());
    plist.setAttribute(settingName, value);
    getSettings().setAttribute(ourInstallation.getBuildSettingsKey(), plist);
    notifyBuildSettingsChanged();
  }

  /**
   * The checks run in order: the test override, then Xcode 3 (always false), then the
   * IDEBuildLocationStyle string, where any value other than "DeterminedByTargets" means derived.
   * Last comes the older boolean key, whose absence (default false) also means derived.
   */
  public static boolean shouldUseDerivedBuildLocation() {
    if (ourUseDerivedBuildLocationInTests != null) {
      return ourUseDerivedBuildLocationInTests;
    }
    if (getVersion().is(3)) {
      return false;
    }
    String locationStyleStr = getSettings().getString("IDEBuildLocationStyle");
    if (locationStyleStr != null) {
      return !"DeterminedByTargets".equals(locationStyleStr);
    }
    return !getSettings().getBoolean("IDEBuildProductsLocationDeterminedByTargets", Boolean.FALSE);
  }

  public static void setShouldUseDerivedBuildLocationInTests(@Nullable Boolean shouldUseDerivedBuildLocationInTests) {
    // Notification happens only when both the old and new override are non-null and differ, so
    // setting an override from null or clearing it to null changes no tracker.
    boolean settingsChanged = ourUseDerivedBuildLocationInTests != null &&
                              shouldUseDerivedBuildLocationInTests != null &&
                              ourUseDerivedBuildLocationInTests != shouldUseDerivedBuildLocationInTests;
    ourUseDerivedBuildLocationInTests = shouldUseDerivedBuildLocationInTests;
    if (settingsChanged) {
      notifyBuildSettingsChanged();
    }
  }

  private static void notifyBuildSettingsChanged() {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      // Disposed projects are skipped; each live project's build-settings tracker has its count
      // raised by one.
      if (!project.isDisposed()) {
        XcodeMetaData.getInstance(project).getModificationTrackers().getBuildSettingsChangesTracker().incModificationCount();
      }
    }
  }

  public static boolean openProjectInXcode(@NotNull final Project project) {
    return openProjectInXcode(project, null);
  }

  /**
   * The script is sent to the Xcode application after the project opens. A ScriptException is
   * logged, not propagated, and the return value reflects only whether opening succeeded.
   */
  public static boolean openProjectInXcodeAndRunScript(final Project project, final String script) {
    return openProjectInXcode(project, new Runnable() {
      @Override
      public void run() {
        try {
          AppleScript.tell(Xcode.getApplicationFilePath(), script, false);
        }
        catch (ScriptException e) {
          OCLog.LOG.warn(e);
        }
      }
    });
  }

  public static boolean openFileInXcodeWithProjectOpened(final Project project, final VirtualFile file) {
    // The Interface Builder acceptor gets the first chance; if it takes the file, Xcode is not
    // opened and true is returned.
    if (IBEditorAcceptor.acceptOpenFileInEditor(project, file)) {
      return true;
    }
    return openProjectInXcode(project, new Runnable() {
      @Override
      public void run() {
        // Opening the file is deferred until the project has been opened and the follow-up delay
        // has passed.
        openFileWithXcode(file);
      }
    });
  }

  public static boolean openProjectInXcode(@NotNull final Project project, @Nullable final Runnable runAfterOpenProject) {
    // Uses the project or workspace file recorded in the project's Xcode metadata; if that is
    // null, the call returns false.
    VirtualFile projectOrWorkspaceFile = XcodeMetaData.getInstance(project).getProjectOrWorkspaceFile();
    return openProjectInXcode(projectOrWorkspaceFile, runAfterOpenProject);
  }

  public static boolean openProjectInXcode(@Nullable final VirtualFile file, @Nullable final Runnable runAfterOpenProject) {
    if (file == null) {
      return false;
    }
    // Checked before opening, because opening launches Xcode and would then make it look already
    // running.
    final boolean alreadyOpen = isXcodeRunning();
    final boolean opened = openFileWithXcode(file);
    if (!opened) {
      return false;
    }
    if (runAfterOpenProject != null) {
      // give Xcode more time if it had to be started
      int mls = alreadyOpen ? 1000 : 5000;
      // The Alarm runs the follow-up on the Swing thread after the delay, for example 5000 ms when
      // Xcode was not running. True is returned at once, before the follow-up runs.
      new Alarm(Alarm.ThreadToUse.SWING_THREAD).addRequest(new Runnable() {
        @Override
        public void run() {
          runAfterOpenProject.run();
        }
      }, mls);
    }
    return true;
  }

  private static boolean isXcodeRunning() {
    // Compares each running application's bundle URL with a file URL built from the Xcode
    // application path using isEqual:. The Objective-C BOOL result is read as a byte, where
    // non-zero means YES.
    ID sharedWorkspace = Foundation.invoke(Foundation.getObjcClass("NSWorkspace"), "sharedWorkspace");
    Foundation.NSArray appArray = new Foundation.NSArray(Foundation.invoke(sharedWorkspace, "runningApplications"));
    for (int i = 0, count = appArray.count(); i < count; i++) {
      ID applicationID = appArray.at(i);
      ID bundleURL = Foundation.invoke(applicationID, "bundleURL");
      ID xcodeURL = Foundation.invoke(Foundation.getObjcClass("NSURL"), "fileURLWithPath:",
                                      Foundation.nsString(Xcode.getApplicationFilePath()));
      if (Foundation.invoke(bundleURL, "isEqual:", xcodeURL).byteValue() != 0) {
        return true;
      }
    }
    return false;
  }

  private static boolean openFileWithXcode(VirtualFile file) {
    ID sharedWorkspace = Foundation.invoke(Foundation.getObjcClass("NSWorkspace"), "sharedWorkspace");
    // NSWorkspace openFile:withApplication: returns a BOOL, read the same way; false means the
    // file could not be handed to Xcode.
    return Foundation.invoke(sharedWorkspace, "openFile:withApplication:", Foundation.nsString(file.getPath()),
                             Foundation.nsString(Xcode.getApplicationFilePath())).byteValue() != 0;
  }
}
