// Stand-in for the IDE platform: checks that a plug-in of the paid edition runs in it; the host accepts every plug-in.
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() {
  }

  public static void verifyUltimatePlugin() {
  }
}
