/*
 * Reports four build settings as usage metrics for every resolve configuration in the project's
 * workspace: the C language standard, the C++ language standard, the C++ library and the Swift
 * version. getMetrics walks the configurations and calls collectSetting once per setting, and all
 * calls add to one shared result set. collectSetting reads the setting from that configuration's
 * Xcode build settings and skips blank values. It replaces a value that fails the setting's check
 * with "invalid" before recording it. The regex strings serve twice: the local Pattern checks in
 * getMetrics and the inline-regexp validation on the matching event fields.
 */
package com.jetbrains.cidr.statistics;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class OCBuildSettingsUsageCollector extends ProjectUsagesCollector {
  /**
   * Accepts the whole value only, since matches() is used: "compiler-default", "ansi", or
   * "gnu"/"c" followed by digits, so "gnu99" and "c11" pass while "c++11" fails at the "+".
   */
  @SuppressWarnings("RegExpRepeatedSpace")
  @Language("RegExp")
  private static final String GCC_C_LANGUAGE_STANDARD_REGEXP = "(compiler-default)" + // special value
                                                               "|(ansi)" + // c89
                                                               "|(((gnu)|c)\\d+)"; // gnuNNN|CNNN NNN==(99|11|17|..etc)
  private static final Pattern GCC_C_LANGUAGE_STANDARD_PATTERN = Pattern.compile(GCC_C_LANGUAGE_STANDARD_REGEXP);

  /**
   * Same scheme for C++: "c++17" passes, and the optional trailing x lets "gnu++0x" pass too.
   */
  @SuppressWarnings("RegExpRepeatedSpace")
  @Language("RegExp")
  private static final String CLANG_CXX_LANGUAGE_STANDARD_REGEXP = "(compiler-default)" + // special value
                                                                    "|(((gnu)|c)\\+\\+\\d+x?)"; // Cxx11|gnuXXXx, XXX==(98|11|..etc)
  private static final Pattern CLANG_CXX_LANGUAGE_STANDARD_PATTERN = Pattern.compile(CLANG_CXX_LANGUAGE_STANDARD_REGEXP);

  /**
   * This set is both the local validator for CLANG_CXX_LIBRARY and, copied into a list, the
   * allowed values of that event's field.
   */
  private static final Set<@NonNls String> CLANG_CXX_LIBRARY_VALUES = ContainerUtil.newHashSet("compiler-default", "libc++", "libstdc++");

  /**
   * Stands in for any non-blank value the validator rejects, so the raw unrecognized string is
   * never put into a metric.
   */
  @NonNls private static final String INVALID = "invalid";

  private static final EventLogGroup GROUP = new EventLogGroup("appcode.buildSettings", 4);

  private static final EventId1<String> GCC_C_LANGUAGE_STANDARD_EVENT =
    GROUP.registerEvent("GCC_C_LANGUAGE_STANDARD",
                        EventFields.StringValidatedByInlineRegexp("value", GCC_C_LANGUAGE_STANDARD_REGEXP));

  private static final EventId1<String> CLANG_CXX_LANGUAGE_STANDARD_EVENT =
    GROUP.registerEvent("CLANG_CXX_LANGUAGE_STANDARD",
                        EventFields.StringValidatedByInlineRegexp("value", CLANG_CXX_LANGUAGE_STANDARD_REGEXP));

  private static final EventId1<String> CLANG_CXX_LIBRARY_EVENT =
    GROUP.registerEvent("CLANG_CXX_LIBRARY", EventFields.String("value", new ArrayList<>(CLANG_CXX_LIBRARY_VALUES)));

  /**
   * Uses the shared Version field; getMetrics only requires that Version.parseVersion can read the
   * string.
   */
  private static final EventId1<String> SWIFT_VERSION_EVENT =
    GROUP.registerEvent("SWIFT_VERSION", EventFields.Version);

  @Override
  public @NotNull Set<MetricEvent> getMetrics(@NotNull Project project) {
    // Shared across all configurations and settings; every collectSetting call adds to it.
    final Set<MetricEvent> settings = new HashSet<>();
    for (OCResolveConfiguration eachConfig : OCWorkspace.getInstance(project).getConfigurations()) {
      collectSetting(
        eachConfig, "GCC_C_LANGUAGE_STANDARD", settings,
        s -> GCC_C_LANGUAGE_STANDARD_PATTERN.matcher(s).matches(), GCC_C_LANGUAGE_STANDARD_EVENT
      );
      collectSetting(
        eachConfig, "CLANG_CXX_LANGUAGE_STANDARD", settings,
        s -> CLANG_CXX_LANGUAGE_STANDARD_PATTERN.matcher(s).matches(), CLANG_CXX_LANGUAGE_STANDARD_EVENT
      );
      collectSetting(
        eachConfig, "CLANG_CXX_LIBRARY", settings,
        s -> CLANG_CXX_LIBRARY_VALUES.contains(s), CLANG_CXX_LIBRARY_EVENT
      );
      collectSetting(
        eachConfig, "SWIFT_VERSION", settings,
        s -> Version.parseVersion(s) != null, SWIFT_VERSION_EVENT
      );
    }
    
    return settings;
  }

  /**
   * Returning true asks the statistics framework to call getMetrics under read access, which the
   * workspace and build-setting lookups rely on.
   */
  @Override
  protected boolean requiresReadAccess() {
    return true;
  }
  
  private static void collectSetting(@NotNull OCResolveConfiguration eachConfig, @NonNls @NotNull String setting,
                                     @NotNull Set<MetricEvent> settings, @NotNull Predicate<? super String> validator, EventId1<String> eventId) {
    // Looked up again on each call, so up to four times per configuration; a configuration without
    // Xcode build settings contributes nothing.
    final XCBuildSettings buildSettings = XcodeMetaData.getInstance(eachConfig).getBuildSettings(eachConfig);
    if (buildSettings == null) return;
    String value = buildSettings.getBuildSetting(setting).getString();
    // Missing or whitespace-only values produce no metric at all, unlike rejected values, which
    // are reported as "invalid".
    if (StringUtil.isEmptyOrSpaces(value)) {
      return;
    }
    // For example, CLANG_CXX_LIBRARY "libc++" is kept, while "custom" becomes "invalid".
    if (!validator.test(value)) {
      value = INVALID;
    }

    settings.add(eventId.metric(value));
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
