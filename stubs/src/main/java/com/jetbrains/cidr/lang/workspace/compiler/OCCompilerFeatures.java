// Stand-in for the C-family engine: the kinds of compiler features a compiler reports, and the two shared keys.
package com.jetbrains.cidr.lang.workspace.compiler;

public class OCCompilerFeatures {
  public static final Feature CLANG_TARGET = new Feature("clang_target");
  public static final Feature LANGUAGE_STANDARD = new Feature("language_standard");

  public enum DiagnosticLevel { IGNORED, WARNING, ERROR }

  public static class Feature {
    private final String name;

    public Feature(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  public static class TypeSize {
    public String type;
    public int size;
  }

  public static class Diagnostic {
    public String name;
    public DiagnosticLevel level;
  }
}
