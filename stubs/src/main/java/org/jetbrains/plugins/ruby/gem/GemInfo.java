// Stand-in for the Ruby plug-in: an installed gem: its name and version.
package org.jetbrains.plugins.ruby.gem;

public class GemInfo {
  private final String myName;
  private final String myVersion;

  public GemInfo(String name, String version) {
    myName = name;
    myVersion = version;
  }

  public String getName() {
    return myName;
  }

  public String getVersion() {
    return myVersion;
  }
}
