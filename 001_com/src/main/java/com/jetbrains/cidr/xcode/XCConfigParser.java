/*
 * Parses an xcconfig text file into a Dictionary of build-setting keys and raw value strings,
 * following #include lines recursively. Both public entry points lead into parseFileWithIncludes,
 * which passes one shared set of visited files through every recursion, so each file is read at
 * most once per top-level call. Each line loses its "//" tail and one trailing semicolon. It is
 * then either resolved as an include, whose parsed entries are merged in where the line appears,
 * or split at the first '=' that sits outside quotes and bracket pairs.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import gnu.trove.THashSet;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCConfigParser {
  @NotNull
  public static Dictionary parseFile(@NotNull final PBXProjectFile projectFile, @Nullable final VirtualFile configFileRef) {
    return parseFile(projectFile.getBaseDir(), configFileRef);
  }

  @NotNull
  public static Dictionary parseFile(@NotNull final VirtualFile baseDir, @Nullable final VirtualFile configFileRef) {
    return parseFileWithIncludes(baseDir, configFileRef, new THashSet<VirtualFile>());
  }

  private static Dictionary parseFileWithIncludes(final VirtualFile baseDir,
                                                  final VirtualFile configFileRef,
                                                  Set<VirtualFile> alreadyReadFiles) {
    // Null, directory and binary references yield the shared empty dictionary instead of failing,
    // which also covers includes that resolved to no file.
    if (configFileRef == null || configFileRef.isDirectory() || configFileRef.getFileType().isBinary()) {
      return Dictionary.EMPTY_DICTIONARY;
    }
    // Set.add returns false for a file already visited, so include cycles and repeated includes
    // stop here with no entries instead of recursing without end.
    if (!alreadyReadFiles.add(configFileRef)) {
      return Dictionary.EMPTY_DICTIONARY;
    }

    final Dictionary dictionary = new Dictionary();
    // Splitting on "\n" alone leaves any "\r" at line ends; the trim below removes it.
    final List<String> lines = StringUtil.split(LoadTextUtil.loadText(configFileRef).toString(), "\n");
    for (String line : lines) {
      final int i = line.indexOf("//");
      if (i != -1) {
        line = line.substring(0, i);
      }
      line = line.trim();
      if (line.endsWith(";")) {
        line = line.substring(0, line.length() - 1);
      }
      if (line.startsWith("#include")) {
        String relPath = line.substring("#include".length()).trim();
        // One delimiter is stripped from each end, so both #include "Shared.xcconfig" and #include
        // <Shared.xcconfig> yield Shared.xcconfig.
        if (relPath.startsWith("\"") || relPath.startsWith("<")) {
          relPath = relPath.substring(1);
        }
        if (relPath.endsWith("\"") || relPath.endsWith(">")) {
          relPath = relPath.substring(0, relPath.length()-1);
        }
        // The path is looked up next to the including file first, and only then under the base
        // directory.
        VirtualFile includeFile = configFileRef.getParent().findFileByRelativePath(relPath);
        if (includeFile == null) {
          includeFile = baseDir.findFileByRelativePath(relPath);
        }
        dictionary.putAll(parseFileWithIncludes(baseDir, includeFile, alreadyReadFiles));
      }
      else {
        // find the first '=' outside of quotes and brackets
        int index = -1;
        int nesting = 0;
        boolean inQuotes = false;
        for (int j = 0; j < line.length(); j++) {
          char ch = line.charAt(j);
          // A quote preceded by a backslash does not toggle quoting, and an '=' inside a quoted
          // string never splits the line.
          if (ch == '"' && (j == 0 || line.charAt(j - 1) != '\\')) {
            inQuotes = !inQuotes;
          }
          else if (!inQuotes) {
            if (nesting == 0 && ch == '=') {
              index = j;
              break;
            }
            // Brackets raise the nesting level, so in OTHER_LDFLAGS[sdk=iphoneos*] = -ObjC the
            // inner '=' is skipped and the key becomes OTHER_LDFLAGS[sdk=iphoneos*].
            if (ch == '[' || ch == '(' || ch == '{' || ch == '<') {
              nesting++;
            }
            else if (ch == ']' || ch == ')' || ch == '}' || ch == '>') {
              nesting--;
            }
          }
        }
        // Requiring index > 0 drops lines with no '=' outside nesting and lines that begin with
        // '=', since neither gives a key.
        if (index > 0) {
          final String key = line.substring(0, index).trim();
          final String value = line.substring(index + 1).trim();
          dictionary.put(key, value);
        }
      }
    }
    return dictionary;
  }
}
