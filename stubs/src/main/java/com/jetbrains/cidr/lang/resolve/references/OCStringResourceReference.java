// Stand-in for the C-family engine: a reference from a string literal to a key of a localized-strings table
// (Localizable.strings by default); the keys are the pairs of the project's <table>.strings files (their PSI, one
// file per language folder).
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.cidr.lang.psi.OCLocalizedString;
import com.jetbrains.cidr.lang.psi.OCStringsFile;
import com.jetbrains.cidr.lang.psi.impl.OCLocalizedStringImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OCStringResourceReference implements PsiReference {
  public static final String DEFAULT_TABLE = "Localizable";

  private final PsiElement myElement;
  private final String myTable;

  public OCStringResourceReference(PsiElement element, String table) {
    myElement = element;
    myTable = table != null ? table : DEFAULT_TABLE;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  /** The key: the literal's text without its quotes, its escapes resolved (as the tables' keys are). */
  public String getKey() {
    String text = myElement.getText();
    if (text == null) return "";
    if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) return OCLocalizedStringImpl.unescape(text.substring(1, text.length() - 1));
    return text;
  }

  public String getTable() {
    return myTable;
  }

  /** The key's pair in the first of the table's files that has it, or null. */
  @Override
  public PsiElement resolve() {
    for (OCStringsFile table : tables()) {
      OCLocalizedString pair = table.findStringPair(getKey());
      if (pair != null) return pair;
    }
    return null;
  }

  /** Whether every <table>.strings file of the project (one per language folder) has the key. */
  public boolean areAllLanguagesLocalized() {
    List<OCStringsFile> tables = tables();
    if (tables.isEmpty()) return false;
    for (OCStringsFile table : tables) {
      if (table.findStringPair(getKey()) == null) return false;
    }
    return true;
  }

  /** One completion item per key of the table, the key put between the prefix and suffix. */
  public List<LookupElement> getLookupElements(String prefix, String suffix) {
    Map<String, String> keys = new LinkedHashMap<>();
    for (OCStringsFile table : tables()) {
      for (OCLocalizedString pair : table.getStringPairs()) {
        if (pair.getKey() != null) keys.put(pair.getKey(), pair.getUnescapedValue());
      }
    }
    List<LookupElement> result = new ArrayList<>();
    for (Map.Entry<String, String> entry : keys.entrySet()) {
      String lookup = prefix + OCLocalizedStringImpl.escape(entry.getKey()) + suffix;
      result.add(new LookupElement() {
        @Override
        public String getLookupString() {
          return lookup;
        }

        @Override
        public Object getObject() {
          return entry.getValue();
        }
      });
    }
    return result;
  }

  /** The project's <table>.strings files (one per language folder). */
  public List<OCStringsFile> getTableFiles() {
    return tables();
  }

  private List<OCStringsFile> tables() {
    List<OCStringsFile> result = new ArrayList<>();
    Project project = myElement.getProject();
    if (project == null || project.getBaseDir() == null) return result;
    for (PsiFile file : FilenameIndex.getFilesByName(project, myTable + ".strings", GlobalSearchScope.projectScope(project))) {
      if (file instanceof OCStringsFile) result.add((OCStringsFile)file);
    }
    return result;
  }

  @Override
  public String toString() {
    return myTable + ":" + getKey();
  }
}
