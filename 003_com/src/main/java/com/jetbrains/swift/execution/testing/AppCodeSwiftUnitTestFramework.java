/*
 * Supplies the "XCTest Swift" test framework, which finds the build targets for a file. It prefers
 * a Swift Package Manager target and otherwise falls back to the general test-target lookup in
 * OCTestUtil.
 */
package com.jetbrains.swift.execution.testing;

import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.testing.OCTestUtil;
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget;
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerTargetRunConfigurationBinder;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AppCodeSwiftUnitTestFramework extends SwiftUnitTestFrameworkBase {
  public AppCodeSwiftUnitTestFramework() {
    super("XCTest Swift");
  }

  public static AppCodeSwiftUnitTestFramework getInstance() {
    return getInstance(AppCodeSwiftUnitTestFramework.class);
  }

  @Override
  @NotNull
  public Set<? extends CidrBuildTarget<? extends CidrBuildConfiguration>> getTargetsForFile(@NotNull PsiFile file) {
    // A file inside a package target maps to that single target alone, and OCTestUtil is consulted
    // only when the binder finds no package target.
    SwiftPackageManagerBuildTarget swiftPackageBuildTarget =
      SwiftPackageManagerTargetRunConfigurationBinder.INSTANCE.getTargetFromFile(file);
    if (swiftPackageBuildTarget != null) {
      return Set.of(swiftPackageBuildTarget);
    }

    return OCTestUtil.getTargetsForFile(file);
  }
}
