// Stand-in for the IDE platform: a set of files described by a pattern.
package com.intellij.psi.search.scope.packageSet;

public interface PackageSet {
  String getText();
}
