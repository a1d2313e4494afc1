// Stand-in for the IDE platform: provides a hierarchy (types, calls, includes) for an element.
package com.intellij.ide.hierarchy;

public interface HierarchyProvider {
}
