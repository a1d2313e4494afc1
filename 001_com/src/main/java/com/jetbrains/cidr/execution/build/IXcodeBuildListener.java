package com.jetbrains.cidr.execution.build;

import com.intellij.openapi.ui.MessageType;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.execution.BuildConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** What the phases of an xcodebuild output parser ask of the build they report on: progress texts, the build, its architectures. */
public interface IXcodeBuildListener {
  void setText(String text);

  void setText2(String text);

  BuildConfiguration getBuildConfiguration();

  List<ArchitectureValue> getArchitectures();

  /** The build ended with the given result; the pending output is flushed and the result line reported. */
  void finished(@NotNull MessageType messageType, @NotNull String message);
}
