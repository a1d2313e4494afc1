/*
 * Runs the shared Clang inspection base in compile mode under the label compiler issues, and
 * groups problems by the class that the provider's by-name inspection lookup finds.
 */
package com.jetbrains.objc.inspections;

import com.jetbrains.objc.daemon.clang.OCClangFileInfo;
import com.jetbrains.cidr.lang.inspections.OCInspectionToolProvider;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCClangCompilerInspection extends OCClangInspectionBase {
  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return "Clang Compiler Issues";
  }

  @Override
  protected OCClangFileInfo.Mode getClangMode() {
    return OCClangFileInfo.Mode.COMPILE;
  }

  @Nullable
  @Override
  protected String getProblemGroup(String shortName) {
    // The analyzer variant uses the fake-inspection lookup, but this one uses the by-name lookup;
    // a short name with no match gives a null group.
    final Class clazz = OCInspectionToolProvider.getInstance().getInspectionByName(shortName);
    return clazz != null ? clazz.getSimpleName() : null;
  }
}
