// Stand-in for the IDE platform: the runner settings of a coverage run (none of its own here).
package com.intellij.coverage;

import com.intellij.execution.configurations.RunnerSettings;

public class CoverageRunnerData implements RunnerSettings {
}
