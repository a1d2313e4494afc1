/*
 * Registers the bundled "swift.dic" word list with the spellchecker as an extra dictionary.
 */
package com.jetbrains.swift.editor.spellchecking;

import com.intellij.spellchecker.BundledDictionaryProvider;

public class SwiftSpellcheckingDictionaryProvider implements BundledDictionaryProvider {
  @Override
  public String[] getBundledDictionaries() {
    return new String[]{"swift.dic"};
  }
}
