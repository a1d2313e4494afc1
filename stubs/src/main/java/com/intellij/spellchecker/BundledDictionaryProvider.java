// Stand-in for the IDE platform's spellchecker: an extension naming bundled dictionary files.
package com.intellij.spellchecker;

public interface BundledDictionaryProvider {
  String[] getBundledDictionaries();
}
