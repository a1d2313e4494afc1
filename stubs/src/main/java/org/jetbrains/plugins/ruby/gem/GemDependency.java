// Stand-in for the Ruby plug-in: a required gem (by name, any version or a version requirement).
package org.jetbrains.plugins.ruby.gem;

import java.util.Objects;

public final class GemDependency {
  private final String myName;
  private final String myRequirement;

  private GemDependency(String name, String requirement) {
    myName = name;
    myRequirement = requirement;
  }

  /** The gem in any version. */
  public static GemDependency any(String name) {
    return new GemDependency(name, null);
  }

  public String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GemDependency && myName.equals(((GemDependency)o).myName) && Objects.equals(myRequirement, ((GemDependency)o).myRequirement);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myRequirement == null ? myName : myName + " " + myRequirement;
  }
}
