/*
 * Registers the XCTest/Kiwi run configuration type, which creates AppCodeOCUnitRunConfiguration
 * objects and their editor. It offers only targets with XCTest tests, and stays usable during
 * indexing.
 */
package com.jetbrains.cidr.execution.testing.unit;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.PossiblyDumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.AppCodeRunConfiguration;
import com.jetbrains.cidr.execution.AppCodeRunConfigurationType;
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitRunConfiguration;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppCodeOCUnitRunConfigurationType extends AppCodeRunConfigurationType implements PossiblyDumbAware {
  public AppCodeOCUnitRunConfigurationType() {
    // The id "OCUnitRunConfiguration" is what saved configurations refer to, and "XCTest/Kiwi" is
    // the second fixed string passed to the parent.
    super(
      "OCUnitRunConfiguration",
      "XCTest/Kiwi",
      AppCodeBundle.message("xctest.configuration.name"), AppCodeBundle.message("xctest.configuration.description"),
      () -> AllIcons.RunConfigurations.Junit
    );
  }

  @NotNull
  @Override
  protected AppCodeRunConfiguration createRunConfiguration(@NotNull Project p, @NotNull ConfigurationFactory factory) {
    // New configurations start with an empty name.
    return new AppCodeOCUnitRunConfiguration(p, factory, "");
  }

  @Override
  public AppCodeOCUnitRunConfigurationEditor createEditor(@NotNull Project project) {
    return new AppCodeOCUnitRunConfigurationEditor(project, getHelper(project));
  }

  @Override
  @NotNull
  protected List<PBXTarget> selectTargets(@NotNull List<PBXTarget> all) {
    return getUnitTestTargets(all);
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.OCUnitRunConfiguration";
  }

  /**
   * Keeps the targets that have any XCTest tests, in their original order, and skips null entries;
   * an empty input gives an empty list.
   */
  @NotNull
  public static List<PBXTarget> getUnitTestTargets(List<PBXTarget> targets) {
    List<PBXTarget> result = new SmartList<>();

    for (PBXTarget each : targets) {
      if (each != null && isUnitTestTarget(each)) {
        result.add(each);
      }
    }

    return result;
  }

  public static boolean isUnitTestTarget(@NotNull PBXTarget target) {
    return target.isAnyXCTestTests();
  }

  @NotNull
  public static AppCodeOCUnitRunConfigurationType getInstance() {
    // Looks up the single registered instance of this type, not a new object.
    return ConfigurationTypeUtil.findConfigurationType(AppCodeOCUnitRunConfigurationType.class);
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }
}
