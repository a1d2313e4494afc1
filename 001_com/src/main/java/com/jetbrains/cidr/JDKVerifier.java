/*
 * When the first project opens outside internal mode, checks the running JVM against rules for
 * each platform. If the JVM falls short, it offers to open a download page and quit the IDE. The
 * static flag limits the check to one run per process, across all projects.
 */
package com.jetbrains.cidr;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.util.ui.UIUtil;

public class JDKVerifier extends AbstractProjectComponent {

  protected JDKVerifier(Project project) {
    super(project);
  }

  private static boolean warningShown = false;

  public void projectOpened() {
    if (ApplicationManager.getApplication().isInternal() || warningShown) {
      return;
    }
    // The flag is set before any dialog appears, so later projects skip the check even if the user
    // picks Continue.
    warningShown = true;


    String message = null;
    // This default page is kept on Linux and replaced on Mac. On other platforms message stays
    // null, so no dialog is shown.
    String url = "http://www.oracle.com/technetwork/java/javase/downloads/index.html";

    if (SystemInfo.isMac) {
      url = "http://support.apple.com/kb/DL1572?viewlocale=en_US&locale=en_US";
      if (!SystemInfo.isAppleJvm) {
        message = "Non-Apple Java is not supported,\nplease install it from Apple's support page.";
      } else if (!SystemInfo.isJavaVersionAtLeast("1.6.0_65")) {
        message = "Installed Apple Java is outdated.\nCurrent version is " + SystemInfo.JAVA_VERSION + ", while required version is 1.6.0_65.\n\nPlease install the latest version from Apple's support page.";
      }
    } else if (SystemInfo.isLinux) {
      if (!SystemInfo.isJavaVersionAtLeast("1.7")) {
        message = "JDK 6 is not supported on Linux. Please use Oracle Java or OpenJDK 1.7";
      }

    }

    // Index 0 is the "Quit and Download" button. Continue, or any other result, leaves the IDE
    // running.
    if (message != null && Messages.showDialog(myProject, message, "Unsupported JVM",
      new String[]{"Quit and Download", "Continue"}, 0,
      UIUtil.getWarningIcon()) == 0) {
      BrowserUtil.browse(url);
      ApplicationManagerEx.getApplicationEx().exit(false, true);
    }
  }
}
