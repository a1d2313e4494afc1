// Stand-in for the IDE platform: what documentation is shown for (the newer documentation API): a pointer to it for
// later, its presentation and its documentation.
package com.intellij.platform.backend.documentation;

import com.intellij.model.Pointer;
import com.intellij.platform.backend.presentation.TargetPresentation;

public interface DocumentationTarget {
  Pointer<? extends DocumentationTarget> createPointer();

  TargetPresentation computePresentation();

  /** The documentation as HTML, null when there is none. */
  String computeDocumentation();
}
