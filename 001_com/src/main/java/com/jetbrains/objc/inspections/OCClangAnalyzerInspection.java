/*
 * Runs the shared Clang inspection base in analyze mode under the label analyzer issues, and
 * groups each problem by the class that the provider's fake-inspection lookup finds for its short
 * name.
 */
package com.jetbrains.objc.inspections;

import com.jetbrains.objc.daemon.clang.OCClangFileInfo;
import com.jetbrains.cidr.lang.inspections.OCInspectionToolProvider;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCClangAnalyzerInspection extends OCClangInspectionBase {

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return "Clang Analyzer Issues";
  }

  @Override
  protected OCClangFileInfo.Mode getClangMode() {
    return OCClangFileInfo.Mode.ANALYZE;
  }

  @Nullable
  @Override
  protected String getProblemGroup(String shortName) {
    final Class clazz = OCInspectionToolProvider.getInstance().getFakeInspection(shortName);
    // A short name with no matching class gives a null group, not an exception.
    return clazz != null ? clazz.getSimpleName() : null;
  }
}
