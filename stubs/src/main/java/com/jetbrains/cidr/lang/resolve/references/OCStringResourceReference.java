// Stand-in for the C-family engine: a reference from a string literal to a key of a localized-strings table
// (Localizable.strings by default); the keys are read from the project's <table>.strings files.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class OCStringResourceReference implements PsiReference {
  public static final String DEFAULT_TABLE = "Localizable";
  private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*;");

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

  /** The key: the literal's text without its quotes. */
  public String getKey() {
    String text = myElement.getText();
    if (text == null) return "";
    if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) return text.substring(1, text.length() - 1);
    return text;
  }

  public String getTable() {
    return myTable;
  }

  /** There is no PSI of .strings files here, so the reference resolves to nothing. */
  @Override
  public PsiElement resolve() {
    return null;
  }

  /** Whether every <table>.strings file of the project (one per language folder) has the key. */
  public boolean areAllLanguagesLocalized() {
    List<Map<String, String>> tables = readTables();
    if (tables.isEmpty()) return false;
    for (Map<String, String> table : tables) {
      if (!table.containsKey(getKey())) return false;
    }
    return true;
  }

  /** One completion item per key of the table, the key put between the prefix and suffix. */
  public List<LookupElement> getLookupElements(String prefix, String suffix) {
    Map<String, String> keys = new LinkedHashMap<>();
    for (Map<String, String> table : readTables()) keys.putAll(table);
    List<LookupElement> result = new ArrayList<>();
    for (Map.Entry<String, String> entry : keys.entrySet()) {
      String lookup = prefix + entry.getKey() + suffix;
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

  private List<Map<String, String>> readTables() {
    List<Map<String, String>> result = new ArrayList<>();
    Project project = myElement.getProject();
    String base = project != null ? project.getBasePath() : null;
    if (base == null) return result;
    String fileName = myTable + ".strings";
    try (Stream<Path> files = Files.walk(Paths.get(base), 6)) {
      files.filter(p -> p.getFileName().toString().equals(fileName)).forEach(p -> result.add(readTable(p)));
    }
    catch (IOException | RuntimeException ignored) {
    }
    return result;
  }

  private static Map<String, String> readTable(Path file) {
    Map<String, String> entries = new LinkedHashMap<>();
    try {
      Matcher m = ENTRY.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
      while (m.find()) entries.put(m.group(1), m.group(2));
    }
    catch (IOException ignored) {
    }
    return entries;
  }

  @Override
  public String toString() {
    return myTable + ":" + getKey();
  }
}
