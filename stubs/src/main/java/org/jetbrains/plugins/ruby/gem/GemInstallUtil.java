// Stand-in for the Ruby plug-in: installs gems (gem installation is not available here: each requirement is reported as an error).
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.Map;

public final class GemInstallUtil {
  private GemInstallUtil() {
  }

  public static void installGemsRequirements(Sdk sdk, Object module, Collection<GemDependency> dependencies,
                                             boolean askUser, boolean showProgress, boolean useLocal, boolean useSudo,
                                             boolean inBackground, boolean modal, Runnable callback, Map<GemDependency, String> errors) {
    for (GemDependency each : dependencies) errors.put(each, "cannot install gem " + each + ": gem installation is not available");
    if (callback != null) callback.run();
  }
}
