package com.jetbrains.objc.preprocessor;

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;

import com.intellij.openapi.project.Project;

/**
 * A change to an inclusion context that takes effect at a file offset.
 */
public interface OCContextChange {
  /**
   * @return offset in file at which the context is changed
   */
  int getOffset();

  /**
   * Applies self to context.
   */
  void apply(Project project, OCInclusionContext context);
}
