/*
 * Extension point through which plugins supply extra build properties for a project and get a hook
 * that runs before an Xcode build action starts.
 */
package com.jetbrains.cidr.execution.build;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.BuildConfiguration;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface XcodeExternalBuildProvider {
  ExtensionPointName<XcodeExternalBuildProvider> EP_NAME = ExtensionPointName.create("appcode.xcodeExternalBuildProvider");

  /**
   * Key-value pairs merged into the build's properties.
   */
  @NotNull Map<String, String> getAdditionalBuildProperties(@NotNull Project project);

  void beforeBuild(@NotNull Project project, @NotNull BuildConfiguration buildConfiguration, @NotNull XcodeBuildAction buildAction);
}
