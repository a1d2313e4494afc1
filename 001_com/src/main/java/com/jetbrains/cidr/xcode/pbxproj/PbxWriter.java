/*
 * Serialises a PBXProjectFile back to property-list text. write emits the fixed top-level keys and
 * calls writeSections, which groups the objects by kind into commented sections. Each object then
 * passes through writeObject, writeDictionary, writeAttribute and the recursive writeValue. All
 * text lands in one shared StringBuilder, and indentation is tracked in indentLevel and
 * lineIndent, so indent and outdent calls must pair up across these methods. String values that
 * name an object of the file are written as its id followed by its comment.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class PbxWriter {
  /**
   * Strings made only of word characters, dots, slashes and dollar signs may be written unquoted.
   */
  public static final Pattern QUOTED_VALUE_PATTERN = Pattern.compile("[\\w\\./$]+");
  private int indentLevel = 0;
  /**
   * Tabs still owed to the current line: set to the level after each newline and cleared once the
   * first text on that line is written.
   */
  private int lineIndent = 0;
  private final StringBuilder output = new StringBuilder();
  private PBXProjectFile file;

  private void indent() {
    lineIndent = ++indentLevel;
  }

  /**
   * Setting lineIndent as well lets a closing bracket written right after a newline take the outer
   * level instead of the inner one.
   */
  private void outdent() {
    lineIndent = --indentLevel;
  }

  /**
   * Writes raw text with no indentation; the section markers use it to stay at column zero.
   */
  private void append(String s) {
    output.append(s);
  }

  /**
   * Splits on newlines but keeps them, so after a newline at level 2 the next piece gets two tabs
   * and later text on the same line gets none.
   */
  private void writeText(String s) {
    final StringTokenizer st = new StringTokenizer(s, "\n", true);
    while (st.hasMoreTokens()) {
      final String token = st.nextToken();
      if ("\n".equals(token)) {
        lineIndent = indentLevel;
      }
      else {
        for (int i = 0; i < lineIndent; i++) {
          append("\t");
        }
        lineIndent = 0;
      }
      append(token);
    }
  }

  public String getResult() {
    return output.toString();
  }

  public static String writeToString(PBXProjectFile file) {
    final PbxWriter writer = new PbxWriter();
    writer.write(file);
    return writer.getResult();
  }

  public void write(PBXProjectFile file) {
    this.file = file;
    writeText("// !$*UTF8*$!\n");
    writeText("{\n");
    indent();
    writeText("archiveVersion = " + file.getArchiveVersion() + ";\n");
    writeText("classes = {\n};\n");
    writeText("objectVersion = " + file.getObjectVersion() + ";\n");
    writeText("objects = {\n");
    writeSections(file);
    writeText("};\n");
    // The root object is written as its id plus its comment.
    writeText("rootObject = " + formatReference(file.getProjectObject(), false) + ";\n");
    outdent();
    writeText("}\n");
  }

  private static String formatReference(PBXObject object, boolean ignoreComments) {
    final String comment = ignoreComments ? null : object.getComment();
    return object.getId().asString() + (comment == null ? "" : " /* " + comment + " */");
  }

  /**
   * Throws on an object without a kind. Sections are ordered by kind name and the objects in each
   * section by ID_COMPARATOR, so the output order does not depend on the order of getObjects.
   */
  private void writeSections(PBXProjectFile file) {
    final MultiMap<String, PBXObject> sections = new MultiMap<>();
    for (PBXObject object : file.getObjects()) {
      final String sectionName = object.getKind();
      if (sectionName == null) {
        throw new RuntimeException("Unknown object: " + object.getDebugString());
      }
      sections.putValue(sectionName, object);
    }
    final List<String> sectionNames = new ArrayList<>(sections.keySet());
    Collections.sort(sectionNames);
    for (String sectionName : sectionNames) {
      append("\n/* Begin ");
      append(sectionName);
      append(" section */\n");
      final List<PBXObject> objects = new ArrayList<>(sections.get(sectionName));
      Collections.sort(objects, PBXObject.ID_COMPARATOR);
      // Objects sit one level deeper than the objects key, while the Begin and End markers stay
      // unindented.
      indent();
      for (PBXObject object : objects) {
        writeObject(object, false);
      }
      outdent();
      append("/* End ");
      append(sectionName);
      append(" section */\n");
    }
  }

  public void writeObject(PBXObject object, boolean ignoreComment) {
    writeText(formatReference(object, ignoreComment));
    writeText(" = ");
    writeObjectBody(object, ignoreComment);
    writeText(";\n");
  }

  /**
   * Objects of these kinds, and objects without a kind, are written on a single line.
   */
  private final Set<String> singleLineKinds = new THashSet<>(Arrays.<String>asList("PBXFileReference", "PBXBuildFile"));

  private void writeObjectBody(PBXObject object, boolean ignoreComment) {
    final String kind = object.getKind();
    writeDictionary(
      object,
      kind == null
      || singleLineKinds.contains(kind),
      ignoreComment);
  }

  private void writeDictionary(PBXObject object, boolean isSingleLine, boolean ignoreComment) {
    writeText("{");
    if (!isSingleLine) {
      writeText("\n");
      indent();
    }
    // isa is written first, and the remaining keys follow in sorted order.
    final List<String> keys = new ArrayList<>(object.keySet());
    if (keys.remove("isa")) {
      writeAttribute(object, "isa", isSingleLine, ignoreComment);
    }
    Collections.sort(keys);
    for (String key : keys) {
      writeAttribute(object, key, isSingleLine, ignoreComment);
    }
    if (!isSingleLine) {
      outdent();
    }
    writeText("}");
  }

  private void writeAttribute(PBXObject object, String key, boolean isSingleLine, boolean ignoreComment) {
    writeText(quoteIfNeeded(key));
    writeText(" = ");

    // References under these keys are written as bare ids, without the resolved object's comment
    final boolean fixInvalidReferences = !"remoteGlobalIDString".equals(key);

    // The same holds for the attributes of a PBXProject; the combined flag is passed down to every
    // nested value.
    final boolean fixInvalidReferences2 = !((object instanceof PBXProject) && "attributes".equals(key));
    
    writeValue(object.get(key), isSingleLine, fixInvalidReferences && fixInvalidReferences2, ignoreComment);
    writeText(";");
    if (isSingleLine) {
      writeText(" ");
    }
    else {
      writeText("\n");
    }
  }

  private void writeValue(final Object value, boolean isSingleLine, boolean fixInvalidReferences, boolean ignoreComment) {
    if (value instanceof String) {
      final String string = (String)value;
      // A string naming an object of the file is a reference. An unresolved reference is written
      // as its bare id, with no comment.
      final PBXObject reference = fixInvalidReferences && isId(string) ? file.findById(PbxId.fromString(string)) : null;
      writeText(reference == null ? quoteIfNeeded(string) : formatReference(reference, ignoreComment));
    }
    else if (value instanceof PBXObject) {
      writeDictionary((PBXObject)value, isSingleLine, ignoreComment);
    }
    else if (value instanceof Collection) {
      writeText("(");
      if (!isSingleLine) {
        indent();
        writeText("\n");
      }
      // Every element, the last one included, is followed by a comma.
      for (Object element : (Collection)value) {
        writeValue(element, isSingleLine, fixInvalidReferences, ignoreComment);
        writeText(",");
        if (isSingleLine) {
          writeText(" ");
        }
        else {
          writeText("\n");
        }
      }
      if (!isSingleLine) {
        outdent();
      }
      writeText(")");
    }
    else if (value instanceof Map) {
      writeText("{");
      if (!isSingleLine) {
        indent();
        writeText("\n");
      }
      final Map map = (Map)value;
      final List keys = new ArrayList(map.keySet());
      // Map keys are sorted and must be strings.
      ContainerUtil.sort(keys);
      for (Object key : keys) {
        writeText(quoteIfNeeded((String)key));
        writeText(" = ");
        writeValue(map.get(key), isSingleLine, fixInvalidReferences, ignoreComment);
        writeText(";");
        if (isSingleLine) {
          writeText(" ");
        }
        else {
          writeText("\n");
        }
      }
      if (!isSingleLine) {
        outdent();
      }
      writeText("}");
    }
  }

  /**
   * True only for exactly 24 hex digits in either case, such as 0123456789abcdef01234567.
   */
  private static boolean isId(String string) {
    return string.length() == 24 && string.matches("[0-9A-Fa-f]+");
  }

  /**
   * Quotes and escapes a string that has any character outside the pattern or contains three
   * underscores, so main.m stays bare while My App becomes a quoted literal.
   */
  private static String quoteIfNeeded(String string) {
    if (!QUOTED_VALUE_PATTERN.matcher(string).matches() || string.contains("___")) {
      string = "\"" + StringUtil.escapeStringCharacters(string) + "\"";
    }
    return string;
  }
}
