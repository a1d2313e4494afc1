// Stand-in for the IDE platform: the quick-documentation manager; only its key that marks an element shown from the
// completion list.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.util.Key;

public final class DocumentationManager {
  public static final Key<Boolean> IS_FROM_LOOKUP = Key.create("IS_FROM_LOOKUP");

  private DocumentationManager() {
  }
}
