package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.jetbrains.objc.daemon.clang.OCClangFileInfo;

import org.jetbrains.annotations.Nullable;

/**
 * An inspection that stands for one Clang pass: the profile turns the pass on or off through it, and it names the
 * problem group of a Clang message by the message's short name.
 */
public abstract class OCClangInspectionBase extends LocalInspectionTool {
  protected abstract OCClangFileInfo.Mode getClangMode();

  @Nullable
  protected abstract String getProblemGroup(String shortName);
}
