/*
 * Keeps the application-wide Swift settings, the configured toolchain directory and the Swift
 * debugger flag, and persists them as attributes of a "state" element stored in other.xml. The
 * usable "active" toolchain directory is worked out lazily on the first getActiveToolchainDir
 * call. That call validates the configured directory, or a path from the swift.toolchain.path
 * system property, and raises a sticky warning balloon when validation reports errors. The result
 * is then cached for the rest of the instance's life.
 */
package com.jetbrains.swift;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.lang.OCLog;

import java.io.File;

import javax.swing.event.HyperlinkEvent;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "SwiftSettings",
  storages = {
    @Storage("other.xml")
  }
)
public class SwiftSettings implements PersistentStateComponent<Element> {

  // Used both as the field's initial value and as the fallback when the stored attribute is
  // missing or blank.
  private static final boolean DEFAULT_USE_SWIFT_DEBUGGER = false;

  // The third argument is the log-by-default flag, so warnings also go to the event log; sticky
  // balloons stay until dismissed.
  private static final NotificationGroup NOTIFICATION_GROUP = new NotificationGroup(
    "SwiftSettings", NotificationDisplayType.STICKY_BALLOON, true);

  // Volatile because getActiveToolchainDir reads these fields before taking its lock.
  @Nullable private volatile File myToolchainDir;
  @Nullable private volatile File myActiveToolchainDir;
  private volatile boolean myIsActiveToolchainDirSet;
  // Only touched inside the lock, where it detects re-entry from the same thread.
  private boolean myIsActiveToochainDirSettingInProgress;
  private volatile boolean myUseSwiftDebugger = DEFAULT_USE_SWIFT_DEBUGGER;

  @NotNull
  public static SwiftSettings getInstance() {
    return ServiceManager.getService(SwiftSettings.class);
  }

  public SwiftSettings() {
    myToolchainDir = SwiftPlatformSettings.getDefaultToolchainDir();
    myIsActiveToolchainDirSet = false;
    myIsActiveToochainDirSettingInProgress = false;
  }

  @Override
  @Nullable
  public Element getState() {
    final Element element = new Element("state");
    final File sdk = myToolchainDir;
    // A null directory is simply omitted, and loadState turns a missing attribute into the
    // platform default, so null does not survive a save and load.
    if (sdk != null) element.setAttribute("SDK_DIR", FileUtil.toSystemIndependentName(sdk.getPath()));
    element.setAttribute("USE_SWIFT_DEBUGGER", String.valueOf(myUseSwiftDebugger));
    return element;
  }

  @Override
  public void loadState(final Element element) {
    final String toolchainDir = element.getAttributeValue("SDK_DIR");
    updateToolchainDir(toolchainDir == null ? SwiftPlatformSettings.getDefaultToolchainDir() : new File(toolchainDir));
    setUseSwiftDebugger(getBoolean(element.getAttributeValue("USE_SWIFT_DEBUGGER"), DEFAULT_USE_SWIFT_DEBUGGER));
  }

  @NotNull
  private static Boolean getBoolean(@Nullable final String value, boolean def) {
    // Null, "" or "  " give def; otherwise Boolean.valueOf applies, so "TRUE" gives true but "yes"
    // gives false.
    Boolean result = StringUtil.isEmptyOrSpaces(value) ? def : Boolean.valueOf(value);
    return result;
  }

  @Nullable
  public File getActiveToolchainDir() {
    // Double-checked locking: the volatile flag is read without the lock, then checked again
    // inside it, so validation and its notification run once per instance.
    if (!myIsActiveToolchainDirSet) {
      synchronized (ACTIVE_TOOLCHAIN_LOCK_OBJECT) {
        if (!myIsActiveToolchainDirSet) {
          safeSetActiveToolchainDir();
        }
      }
    }
    return myActiveToolchainDir;
  }

  private final Object ACTIVE_TOOLCHAIN_LOCK_OBJECT = new Object();

  private void safeSetActiveToolchainDir() {
    // The monitor is reentrant, so a nested call from validation would pass the inner check; this
    // assertion catches that case instead.
    OCLog.LOG.assertTrue(!myIsActiveToochainDirSettingInProgress,
                         "Self-calling of getActiveToolchainDir() leads to SourceKit error messages duplication");
    myIsActiveToochainDirSettingInProgress = true;
    final Ref<String> errorMessagesRef = new Ref<>();
    // When set, the system property overrides the configured directory.
    final String toolchainPathInTests = System.getProperty("swift.toolchain.path");
    final File toolchainDir = toolchainPathInTests == null ? myToolchainDir : new File(toolchainPathInTests);
    // Stays null when validation fails, while any error text is still collected in the ref.
    myActiveToolchainDir = SwiftPlatformSettings.isSwiftToolchainSupported(toolchainDir, errorMessagesRef) ? toolchainDir : null;
    showSwiftToolchainErrorsNotification(errorMessagesRef);
    // Written after myActiveToolchainDir, so the volatile write publishes the directory to threads
    // that see the flag as true.
    myIsActiveToolchainDirSet = true;
    myIsActiveToochainDirSettingInProgress = false;
  }

  private static void showSwiftToolchainErrorsNotification(@NotNull final Ref<String> errorMessagesRef) {
    String errorMessage = errorMessagesRef.get();
    if (errorMessage != null) {
      // The Settings link is appended only when the platform check passes.
      if (SwiftPlatformSettings.isPlatformSupported(errorMessagesRef)) {
        errorMessage += "<div align=right><a href=Settings>Settings</a></div>";
      }
      Notification notification = NOTIFICATION_GROUP.createNotification(
        "", errorMessage, NotificationType.WARNING,
        new NotificationListener() {
          @Override
          public void hyperlinkUpdate(@NotNull final Notification notification, @NotNull final HyperlinkEvent event) {
            // Any hyperlink in the balloon opens the Swift settings page, with no project
            // attached.
            ShowSettingsUtil.getInstance().showSettingsDialog(null, SwiftConfigurable.class);
          }
        });
      notification.notify(null);
    }
  }

  @Nullable
  public File getToolchainDir() {
    return myToolchainDir;
  }

  public boolean updateToolchainDir(@Nullable final File toolchainDir) {
    final File oldToolchainDir = myToolchainDir;
    myToolchainDir = toolchainDir;
    // Returns true only when the directory actually changed, as judged by FileUtil.filesEqual; the
    // cached active directory is not recomputed here.
    return !FileUtil.filesEqual(toolchainDir, oldToolchainDir);
  }

  public boolean useSwiftDebugger() {
    return myUseSwiftDebugger;
  }

  public void setUseSwiftDebugger(final boolean useSwiftDebugger) {
    myUseSwiftDebugger = useSwiftDebugger;
  }
}
