// Stand-in for the Ruby plug-in: offers the Ruby interpreters found on the machine to add as an SDK, in a popup; the
// host shows no popups, so the choice is cancelled (the consumer gets null).
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.NullableConsumer;

public final class RubySdkConfigurableUtil {
  private RubySdkConfigurableUtil() {
  }

  public static void suggestAndAddSdk(Project project, Sdk[] existingSdks, RelativePoint point, NullableConsumer<Sdk> callback, SdkTypeId... types) {
    callback.consume(null);
  }
}
