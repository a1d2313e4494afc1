// Stand-in for the IDE platform: a named scope of files (its package set may be null).
package com.intellij.psi.search.scope.packageSet;

public class NamedScope {
  private final String myScopeId;
  private final PackageSet myValue;

  public NamedScope(String scopeId, PackageSet value) {
    myScopeId = scopeId;
    myValue = value;
  }

  public String getScopeId() {
    return myScopeId;
  }

  public PackageSet getValue() {
    return myValue;
  }

  @Override
  public String toString() {
    return myScopeId;
  }
}
