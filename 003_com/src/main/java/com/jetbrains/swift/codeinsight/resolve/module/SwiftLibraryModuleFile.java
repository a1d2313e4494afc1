/*
 * Turns a module's read content into read-only Swift virtual files: an optional main file plus one
 * file per group, each named after the module and carrying its own text. The text is stored here
 * and returned by getContent, while the base constructor receives an empty sequence.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.util.text.Strings;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Virtual file holding the text of a library module or one of its groups.
 */
public final class SwiftLibraryModuleFile extends SwiftModuleFile {
  @NotNull
  private final GroupInfo myGroupInfo;
  @NotNull
  private final CharSequence myText;

  private SwiftLibraryModuleFile(@NotNull SourcekitModuleId moduleInfo, @NotNull GroupInfo groupInfo, @NotNull CharSequence text) {
    super(getFileName(moduleInfo, groupInfo.getGroupName()), moduleInfo, Strings.EMPTY_CHAR_SEQUENCE);
    myGroupInfo = groupInfo;
    myText = text;
  }

  @NotNull
  private static String getFileName(@NotNull SourcekitModuleId moduleInfo, @Nullable String groupName) {
    // For module Foo, no group gives "Foo.swift" and group "Core" gives "Foo/Core.swift". The
    // distinct names keep files of the same module unequal under SwiftModuleFile.equals.
    String fileName;
    if (groupName == null) {
      fileName = moduleInfo.getName() + ".swift";
    }
    else {
      fileName = moduleInfo.getName() + "/" + groupName + ".swift";
    }

    return fileName;
  }

  @NotNull
  @Override
  public CharSequence getContent() {
    return myText;
  }

  @NotNull
  public GroupInfo getGroupInfo() {
    return myGroupInfo;
  }

  @NotNull
  public static List<VirtualFile> convertToVirtualFiles(@NotNull SourcekitModuleId moduleInfo, @Nullable SwiftModuleContent content) {
    // Null or empty content yields an empty list, so no file is created.
    if (content == null || content.isEmpty()) {
      return ContainerUtil.emptyList();
    }

    final CharSequence mainText = content.getText();

    final List<VirtualFile> result = new SmartList<>();
    final boolean hasGroups = !content.getGroups().isEmpty();

    // The main file comes first and records whether group files follow. When the main text is
    // null, only group files are returned.
    if (mainText != null) {
      result.add(new SwiftLibraryModuleFile(moduleInfo, new GroupInfo.Main(hasGroups), mainText));
    }

    content.getGroups().forEach((groupName, text) -> {
      SwiftLibraryModuleFile file = new SwiftLibraryModuleFile(moduleInfo, new GroupInfo.Group(groupName), text);
      result.add(file);
    });

    return result;
  }
}
