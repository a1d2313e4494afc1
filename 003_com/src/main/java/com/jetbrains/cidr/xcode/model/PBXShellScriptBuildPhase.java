package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The build phase of kind {@link PBXBuildPhase.Type#SHELL_SCRIPT}. */
public class PBXShellScriptBuildPhase extends PBXBuildPhase {
  public PBXShellScriptBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.SHELL_SCRIPT);
  }

  /** The phase's input file lists ({@code inputFileListPaths}, {@code .xcfilelist} files), their paths resolved. */
  @NotNull
  public List<File> getInputFilesList(@NotNull BuildSettingsResolver resolver) {
    List<File> result = new ArrayList<>();
    for (String path : getAttributeList("inputFileListPaths", String.class, List.of())) {
      result.add(new File(resolver.resolvePath(path)));
    }
    return result;
  }
}
