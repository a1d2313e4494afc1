// Stand-in for the C-family engine: a language kind (C, C++, Objective-C, ...) of a source file.
package com.jetbrains.cidr.lang;

public interface OCLanguageKind {
  boolean isCpp();
  boolean isObjC();
  boolean conforms(OCLanguageKind requiredKind);
  String getDefaultSourceExtension();
  String getDisplayName();
  boolean supportsPrecompiledHeaders();
}
