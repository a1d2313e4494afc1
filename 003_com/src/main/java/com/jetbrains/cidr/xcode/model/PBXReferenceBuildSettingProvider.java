package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension point: which build settings resolve the source tree of a reference (e.g. {@code SDKROOT},
 * {@code BUILT_PRODUCTS_DIR}) when it is seen as a member of a target, and when those settings go stale.
 */
public interface PBXReferenceBuildSettingProvider {
  ExtensionPointName<PBXReferenceBuildSettingProvider> EP_NAME = ExtensionPointName.create("appcode.pbxReferenceBuildSettingProvider");

  @Nullable
  BuildSettingsProvider getBuildSettings(@NotNull PBXReference reference, @NotNull PBXTarget target);

  @NotNull
  ModificationTracker getModificationTracker(@NotNull Project project);
}
