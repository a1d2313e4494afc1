/*
 * A read-only, empty-text Swift file for a module, named after the module, for example
 * "Foo.swift".
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.util.text.Strings;

import org.jetbrains.annotations.NotNull;

public class SwiftSourceModuleFile extends SwiftModuleFile {
  public SwiftSourceModuleFile(@NotNull SourcekitModuleId moduleInfo) {
    super(moduleInfo.getName() + ".swift", moduleInfo, Strings.EMPTY_CHAR_SEQUENCE);
  }
}
