/*
 * Reports which Apple SDK each workspace configuration builds against, as events carrying the SDK
 * version and platform name. For each configuration whose Xcode build settings name a base SDK,
 * one metric is added, built from the SDK's version string and the name of its base platform's
 * type. Configurations with no build settings or no base SDK are skipped.
 */
package com.jetbrains.cidr.statistics;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCSdkUsageCollector extends ProjectUsagesCollector {

  private final static EventLogGroup GROUP = new EventLogGroup("appcode.SDK", 4);
  /**
   * The first field is the SDK version and the second is the platform name, listed with seven
   * allowed values.
   */
  private static final EventId2<String, String> SDK_EVENT =
    GROUP.registerEvent("sdk",
                        EventFields.Version,
                        EventFields.String("sdk",
                                           List.of("macosx",
                                                   "iphoneos",
                                                   "iphonesimulator",
                                                   "appletvos",
                                                   "appletvsimulator",
                                                   "watchos",
                                                   "watchsimulator")
                        ));

  @Override
  public @NotNull Set<MetricEvent> getMetrics(@NotNull Project project) {
    Set<MetricEvent> sdks = new HashSet<>();
    // Fetched once for the project and reused for every configuration.
    XcodeMetaData xcodeMetaData = XcodeMetaData.getInstance(project);
    for (OCResolveConfiguration eachConfig : OCWorkspace.getInstance(project).getConfigurations()) {
      final XCBuildSettings buildSettings = xcodeMetaData.getBuildSettings(eachConfig);
      // A null at either step, whether no build settings or no base SDK, makes the configuration
      // contribute nothing.
      final AppleSdk sdk = buildSettings != null ? buildSettings.getBaseSdk() : null;
      if (sdk != null) {
        // The name comes from the base platform rather than the SDK's own platform, and it fills
        // the field whose allowed values are listed above.
        final String name = sdk.getPlatform().getBasePlatform().getType().getPlatformName();
        sdks.add(SDK_EVENT.metric(sdk.getVersionString(), name));
      }
    }
    return sdks;
  }

  /**
   * Asks the framework to call getMetrics under read access, needed for the workspace and
   * build-settings lookups.
   */
  @Override
  protected boolean requiresReadAccess() {
    return true;
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
