/*
 * Declares the language extension point for include-hierarchy providers, with one shared instance
 * keyed by the extension point name.
 */
package com.jetbrains.objc.hierarchy;

import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.lang.LanguageExtension;

public class LanguageIncludeHierarchy extends LanguageExtension<HierarchyProvider> {
  public static final LanguageIncludeHierarchy INSTANCE = new LanguageIncludeHierarchy();

  public LanguageIncludeHierarchy() {
    super("cidr.lang.includeHierarchyProvider");
  }
}
