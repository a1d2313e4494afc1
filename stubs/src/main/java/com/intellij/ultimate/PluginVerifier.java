// Stand-in for the IDE platform: checks that a plug-in of the paid edition runs in the paid edition. This host is not
// the paid edition, so the check refuses (it stays in force: nothing here passes it).
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() {
  }

  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("This plug-in needs the paid edition of the IDE; the host is not the paid edition");
  }
}
