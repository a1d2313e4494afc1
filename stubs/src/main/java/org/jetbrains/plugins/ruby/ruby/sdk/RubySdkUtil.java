// Stand-in for the Ruby plug-in: helpers of the Ruby SDKs.
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.Sdk;

public final class RubySdkUtil {
  private RubySdkUtil() {
  }

  public static boolean isRubySDK(Sdk sdk) {
    return sdk != null && RubySdkType.getInstance().equals(sdk.getSdkType());
  }
}
