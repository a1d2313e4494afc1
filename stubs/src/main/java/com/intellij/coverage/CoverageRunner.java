// Stand-in for the IDE platform: reads the coverage data a run produced (`coverageRunner`); found by its class.
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

public abstract class CoverageRunner {
  public static final ExtensionPointName<CoverageRunner> EP_NAME = ExtensionPointName.create("com.intellij.coverageRunner");

  public abstract String getId();

  /** The extension of the data files this runner reads. */
  public abstract String getDataFileExtension();

  /** The coverage a run recorded in its data file, or null where the file can't be read. */
  public abstract ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite);

  public static <T extends CoverageRunner> T getInstance(Class<T> runnerClass) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (runnerClass.isInstance(runner)) return runnerClass.cast(runner);
    }
    return null;
  }
}
