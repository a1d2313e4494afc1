/*
 * Reports which values of six fixed Xcode build settings a project's build configurations use, as
 * usage statistics. getProjectUsages walks the configurations inside a read action, and
 * addBuildSetting gathers "NAME=value" strings into one shared set. Each distinct string then
 * becomes one usage, reported under the group from getGroupId.
 */
package com.jetbrains.cidr.statistics;

import com.intellij.internal.statistic.AbstractApplicationUsagesCollector;
import com.intellij.internal.statistic.CollectUsagesException;
import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import gnu.trove.THashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCBuildSettingsUsageCollector extends AbstractApplicationUsagesCollector {

  @Override
  @NotNull
  public Set<UsageDescriptor> getProjectUsages(@NotNull final Project project) throws CollectUsagesException {
    // A set, so a pair repeated across configurations is recorded once.
    final Set<String> settings = new THashSet<String>();
    // The Xcode model is read under a read action; execute() runs it before the usages are built
    // from the filled set.
    new ReadAction() {
      @Override
      protected void run(final Result result) throws Throwable {
        for (final XCBuildConfiguration configuration : XcodeMetaData.getInstance(project).getConfigurations(null)) {
          addBuildSetting(configuration, "GCC_VERSION", settings);
          addBuildSetting(configuration, "GCC_C_LANGUAGE_STANDARD", settings);
          addBuildSetting(configuration, "CLANG_CXX_LANGUAGE_STANDARD", settings);
          addBuildSetting(configuration, "CLANG_CXX_LIBRARY", settings);
          addBuildSetting(configuration, "CLANG_ENABLE_OBJC_ARC", settings);
          addBuildSetting(configuration, "GCC_ENABLE_OBJC_GC", settings);
        }
      }
    }.execute();
    final Set<UsageDescriptor> usages = new THashSet<UsageDescriptor>(ContainerUtil.map(settings, new Function<String, UsageDescriptor>() {
      @Override
      public UsageDescriptor fun(String setting) {
        // The count is always 1: two configurations with GCC_VERSION=4.2 still give a single
        // usage.
        return new UsageDescriptor(setting, 1);
      }
    }));
    return usages;
  }

  private void addBuildSetting(final XCBuildConfiguration configuration, String settingName, Set<String> settings) {
    final String value = configuration.getBuildSetting(settingName).getString();
    // Settings whose string value is null are left out of the statistics.
    if (value != null) {
      settings.add(settingName + "=" + value);
    }
  }

  @Override
  @NotNull
  public GroupDescriptor getGroupId() {
    return GroupDescriptor.create("Build Settings");
  }
}
