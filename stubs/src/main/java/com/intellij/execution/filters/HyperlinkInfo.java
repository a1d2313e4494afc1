// Stand-in for the IDE platform: what a console link leads to.
package com.intellij.execution.filters;

public interface HyperlinkInfo {
}
