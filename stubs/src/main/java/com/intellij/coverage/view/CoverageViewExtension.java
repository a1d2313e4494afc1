// Stand-in for the IDE platform: how the coverage view shows an engine's suites (its tree and columns).
package com.intellij.coverage.view;

public abstract class CoverageViewExtension {
}
