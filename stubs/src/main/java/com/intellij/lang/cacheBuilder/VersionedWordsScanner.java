// Stand-in for the IDE platform: a words scanner with a version (a new version re-indexes).
package com.intellij.lang.cacheBuilder;

public abstract class VersionedWordsScanner implements WordsScanner {
  public int getVersion() {
    return 0;
  }
}
