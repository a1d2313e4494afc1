/*
 * Describes a build target by its name, its project's name, and an optional icon.
 */
package com.jetbrains.cidr.execution;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CidrTarget {
  @NotNull
  String getName();

  @NotNull
  String getProjectName();

  @Nullable
  Icon getIcon();
}
