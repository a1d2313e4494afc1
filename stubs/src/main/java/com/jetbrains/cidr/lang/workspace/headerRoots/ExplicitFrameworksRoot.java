// Stand-in for the C-family engine: the frameworks the project's own targets build, as one search root.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ExplicitFrameworksRoot extends FrameworksRoot {
  private final List<ExplicitFramework> myFrameworks;

  public ExplicitFrameworksRoot(@NotNull Project project, @NotNull Collection<? extends ExplicitFramework> frameworks) {
    super(project, null);
    myFrameworks = Collections.unmodifiableList(new ArrayList<>(frameworks));
  }

  public @NotNull List<ExplicitFramework> getFrameworks() {
    return myFrameworks;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public String getPresentableName() {
    return "Project frameworks";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExplicitFrameworksRoot && myFrameworks.equals(((ExplicitFrameworksRoot)o).myFrameworks);
  }

  @Override
  public int hashCode() {
    return myFrameworks.hashCode();
  }
}
