// Stand-in for the C-family engine: the C-family language kinds.
package com.jetbrains.cidr.lang;

public enum CLanguageKind implements OCLanguageKind {
  C("C", "c", false, false),
  CPP("C++", "cpp", true, false),
  OBJ_C("Objective-C", "m", false, true),
  OBJ_CPP("Objective-C++", "mm", true, true);

  private final String displayName;
  private final String extension;
  private final boolean cpp;
  private final boolean objC;

  CLanguageKind(String displayName, String extension, boolean cpp, boolean objC) {
    this.displayName = displayName;
    this.extension = extension;
    this.cpp = cpp;
    this.objC = objC;
  }

  @Override public boolean isCpp() { return cpp; }
  @Override public boolean isObjC() { return objC; }
  @Override public boolean conforms(OCLanguageKind required) {
    return required == this || required == C || (required == CPP && cpp) || (required == OBJ_C && objC);
  }
  @Override public String getDefaultSourceExtension() { return extension; }
  @Override public String getDisplayName() { return displayName; }
  @Override public boolean supportsPrecompiledHeaders() { return true; }
}
