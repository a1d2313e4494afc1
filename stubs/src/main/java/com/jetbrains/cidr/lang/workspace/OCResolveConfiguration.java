// Stand-in for the C-family engine: one resolve configuration (a target's compiler settings) of the workspace.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public interface OCResolveConfiguration extends com.intellij.openapi.util.UserDataHolder {
  com.intellij.openapi.project.Project getProject();

  default String getName() {
    return "Default";
  }

  default String getDisplayName() {
    return getName();
  }

  /** The source files the configuration compiles. */
  default Set<VirtualFile> getSources() {
    return Collections.emptySet();
  }

  default Set<String> getSourceUrls() {
    Set<String> urls = new LinkedHashSet<>();
    for (VirtualFile file : getSources()) urls.add("file://" + file.getPath());
    return urls;
  }

  default boolean hasSourceFile(VirtualFile file) {
    return getSources().contains(file);
  }

  /** The id the workspace knows the configuration by. */
  default String getUniqueId() {
    return getName();
  }

  /** The compiler settings of the language (none known: empty settings). */
  default OCCompilerSettings getCompilerSettings(com.jetbrains.cidr.lang.OCLanguageKind languageKind) {
    return OCCompilerSettings.EMPTY;
  }

  /** The compiler settings of the language for a file (the configuration's settings of the language here). */
  default OCCompilerSettings getCompilerSettings(com.jetbrains.cidr.lang.OCLanguageKind languageKind, com.intellij.openapi.vfs.VirtualFile file) {
    return getCompilerSettings(languageKind);
  }

  /** The compiler settings of every language the configuration compiles. */
  default java.util.stream.Stream<OCCompilerSettings> getAllCompilerSettings() {
    return java.util.stream.Stream.empty();
  }
}
