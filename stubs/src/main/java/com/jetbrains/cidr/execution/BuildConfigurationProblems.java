// Stand-in for the C-family engine: what is wrong with a run configuration's build settings, and fixes to offer.
package com.jetbrains.cidr.execution;

import java.util.ArrayList;
import java.util.List;

public class BuildConfigurationProblems {
  public final List<String> problems = new ArrayList<>();
  public final List<Fix> fixes = new ArrayList<>();

  public String getHtmlProblems() {
    return "<html>" + String.join("<br>", problems) + "</html>";
  }

  public abstract static class Fix {
    private final String myName;

    protected Fix(String name) {
      myName = name;
    }

    public String getName() {
      return myName;
    }

    public abstract void apply();
  }
}
