package com.jetbrains.cidr.xcode.pbxproj;

import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.regex.Pattern;

/**
 * Builds pbxproj text as Xcode writes it. Sections are ordered by kind name, objects within a section by id, and
 * keys alphabetically with isa first; a string naming an object of the file is written as its id with the object's
 * comment.
 */
public class PbxWriter {
  /** Strings made only of word characters, '.', '/' and '$' are written bare; the empty string is quoted. */
  public static final Pattern QUOTED_VALUE_PATTERN = Pattern.compile("[\\w\\./$]+");

  private static final Set<String> SINGLE_LINE_KINDS = new HashSet<>(Arrays.asList("PBXFileReference", "PBXBuildFile"));

  private int indentLevel = 0;
  private int lineIndent = 0;
  private final StringBuilder output = new StringBuilder();
  @Nullable private PBXProjectFile myFile;

  private void indent() {
    lineIndent = ++indentLevel;
  }

  private void outdent() {
    lineIndent = --indentLevel;
  }

  private void append(String s) {
    output.append(s);
  }

  /** Tabs go only before the first piece of a line; blank lines get none. */
  private void writeText(String s) {
    StringTokenizer st = new StringTokenizer(s, "\n", true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if ("\n".equals(token)) {
        lineIndent = indentLevel;
      }
      else {
        for (int i = 0; i < lineIndent; i++) append("\t");
        lineIndent = 0;
      }
      append(token);
    }
  }

  @NotNull
  public String getResult() {
    return output.toString();
  }

  /** The whole text of a project file. */
  @NotNull
  public static String writeToString(@NotNull PBXProjectFile file) {
    PbxWriter writer = new PbxWriter();
    writer.write(file);
    return writer.getResult();
  }

  public void write(@NotNull PBXProjectFile file) {
    myFile = file;
    writeText("// !$*UTF8*$!\n");
    writeText("{\n");
    indent();
    writeText("archiveVersion = " + file.getArchiveVersion() + ";\n");
    writeText("classes = {\n};\n");
    writeText("objectVersion = " + file.getObjectVersion() + ";\n");
    writeText("objects = {\n");
    writeSections(file);
    writeText("};\n");
    writeText("rootObject = " + formatReference(file.getProjectObject()) + ";\n");
    outdent();
    writeText("}\n");
  }

  @NotNull
  private static String formatReference(@NotNull PBXObject object) {
    String comment = object.getComment();
    PbxId id = Objects.requireNonNull(object.getId());
    return id.asString() + (comment == null ? "" : " /* " + comment + " */");
  }

  private void writeSections(@NotNull PBXProjectFile file) {
    Map<String, List<PBXObject>> sections = new TreeMap<>();
    for (PBXObject object : file.getObjects()) {
      sections.computeIfAbsent(object.getKind(), k -> new ArrayList<>()).add(object);
    }
    for (Map.Entry<String, List<PBXObject>> section : sections.entrySet()) {
      append("\n/* Begin " + section.getKey() + " section */\n");
      List<PBXObject> objects = new ArrayList<>(section.getValue());
      objects.sort(Comparator.comparing(o -> Objects.requireNonNull(o.getId()), PbxId.COMPARATOR));
      indent();
      for (PBXObject object : objects) {
        writeObject(object);
      }
      outdent();
      append("/* End " + section.getKey() + " section */\n");
    }
  }

  public void writeObject(@NotNull PBXObject object) {
    writeText(formatReference(object));
    writeText(" = ");
    writeDictionary(object, SINGLE_LINE_KINDS.contains(object.getKind()), true);
    writeText(";\n");
  }

  private void writeDictionary(@NotNull PBXObject object, boolean isSingleLine, boolean resolveReferences) {
    writeText("{");
    if (!isSingleLine) {
      writeText("\n");
      indent();
    }
    List<String> keys = new ArrayList<>(object.keySet());
    if (keys.remove(PBXObject.ISA)) writeAttribute(object, PBXObject.ISA, isSingleLine, resolveReferences);
    Collections.sort(keys);
    for (String key : keys) {
      // ids under these keys are written bare: they may name objects of another project
      boolean resolve = resolveReferences && !"remoteGlobalIDString".equals(key) && !(object instanceof PBXProject && "attributes".equals(key));
      writeAttribute(object, key, isSingleLine, resolve);
    }
    if (!isSingleLine) outdent();
    writeText("}");
  }

  private void writeAttribute(@NotNull Map<String, ?> object, @NotNull String key, boolean isSingleLine, boolean resolveReferences) {
    writeText(quoteIfNeeded(key));
    writeText(" = ");
    writeValue(object.get(key), isSingleLine, resolveReferences);
    writeText(";");
    writeText(isSingleLine ? " " : "\n");
  }

  private void writeValue(@Nullable Object value, boolean isSingleLine, boolean resolveReferences) {
    if (value instanceof String) {
      String string = (String)value;
      PBXObject reference = resolveReferences && myFile != null && looksLikeId(string) ? myFile.findById(PbxId.fromString(string)) : null;
      writeText(reference != null ? formatReference(reference) : quoteIfNeeded(string));
    }
    else if (value instanceof Collection) {
      writeText("(");
      if (!isSingleLine) {
        indent();
        writeText("\n");
      }
      for (Object element : (Collection<?>)value) {
        writeValue(element, isSingleLine, resolveReferences);
        writeText(",");
        writeText(isSingleLine ? " " : "\n");
      }
      if (!isSingleLine) outdent();
      writeText(")");
    }
    else if (value instanceof Map) {
      writeText("{");
      if (!isSingleLine) {
        indent();
        writeText("\n");
      }
      Map<?, ?> map = (Map<?, ?>)value;
      List<String> keys = new ArrayList<>();
      for (Object key : map.keySet()) keys.add(String.valueOf(key));
      Collections.sort(keys);
      for (String key : keys) {
        writeText(quoteIfNeeded(key));
        writeText(" = ");
        writeValue(map.get(key), isSingleLine, resolveReferences);
        writeText(";");
        writeText(isSingleLine ? " " : "\n");
      }
      if (!isSingleLine) outdent();
      writeText("}");
    }
    else if (value != null) {
      writeText(quoteIfNeeded(String.valueOf(value)));
    }
    else {
      writeText("\"\"");
    }
  }

  private static boolean looksLikeId(@NotNull String s) {
    if (s.length() != 24) return false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) return false;
    }
    return true;
  }

  @NotNull
  public static String quoteIfNeeded(@NotNull String string) {
    if (QUOTED_VALUE_PATTERN.matcher(string).matches() && !string.contains("___")) return string;
    StringBuilder sb = new StringBuilder("\"");
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\t': sb.append("\\t"); break;
        default: sb.append(c);
      }
    }
    return sb.append('"').toString();
  }
}
