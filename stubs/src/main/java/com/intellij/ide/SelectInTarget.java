// Stand-in for the IDE platform: a place "Select In" can show a file in (a view's pane).
package com.intellij.ide;

public interface SelectInTarget {
}
