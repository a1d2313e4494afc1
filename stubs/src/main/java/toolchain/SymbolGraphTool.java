// Stand-in for the native tool: `swift package dump-symbol-graph` of the stand-in Swift toolchain (SwiftPackageTool
// builds the package first, then calls this class). For each regular and executable target of the package it writes
// <Target>.symbols.json into .build/<host triple>/symbolgraph: the module and the declarations of the target's Swift
// files that are at least as visible as --minimum-access-level (public by default): types, functions, initializers,
// properties, enum cases and type aliases, members of the module's own types also from its extensions (those of other
// modules' types are left out), each with its kind, path, title (a function's argument labels), access level,
// declaration and `///` doc comment, and a memberOf relationship to its type; then prints "Files written to <folder>".
// Declarations are read a line each (the body's `{` on the declaration's line); bodies of functions are skipped.
package toolchain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class SymbolGraphTool {
  private SymbolGraphTool() {
  }

  private static final Pattern STRING = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"");

  private static final List<String> LEVELS = List.of("private", "fileprivate", "internal", "public", "open");

  private static final Pattern DECLARATION = Pattern.compile(
    "^(?:@\\w+(?:\\([^)]*\\))?\\s+)*((?:(?:(?:private|fileprivate|internal)\\(set\\)|public|open|internal|private|fileprivate|final|static|class|override|mutating|" +
    "nonmutating|convenience|required|indirect|lazy|weak|dynamic)\\s+)*)(struct|class|enum|protocol|extension|actor|func|init|var|let|case|typealias)\\b\\s*([^\\s(:<{=]*)");

  /** A type or extension whose body is open: its path, the access level of a member without one and the highest one. */
  private record Container(List<String> path, String kind, String memberDefault, String cap, int bodyDepth) {
  }

  static void dump(Path dir, Map<String, Object> pkg, String[] args) throws IOException {
    String minimum = "public";
    for (String arg : args) {
      if (arg.startsWith("--minimum-access-level=")) minimum = arg.substring("--minimum-access-level=".length());
    }
    boolean linux = !System.getProperty("os.name").toLowerCase().contains("mac");
    String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : linux ? "aarch64" : "arm64";
    String triple = linux ? arch + "-unknown-linux-gnu" : arch + "-apple-macosx";
    Path out = dir.resolve(".build").resolve(triple).resolve("symbolgraph");
    Files.createDirectories(out);
    for (Object t : SwiftPackageTool.list(pkg.get("targets"))) {
      Map<?, ?> target = (Map<?, ?>)t;
      String type = (String)target.get("type");
      if (!type.equals("regular") && !type.equals("executable")) continue;
      String name = (String)target.get("name");
      String path = (String)target.get("path");
      Path sources = dir.resolve(path != null ? path : "Sources/" + name);
      System.out.println("-- Emitting symbol graph for " + name);
      Map<String, Object> graph = graph(name, sources, minimum, linux, arch);
      Files.writeString(out.resolve(name + ".symbols.json"), SwiftPackageTool.json(graph));
    }
    System.out.println("Files written to " + out);
  }

  private static Map<String, Object> graph(String module, Path sources, String minimum, boolean linux, String arch) throws IOException {
    List<Path> files;
    try (Stream<Path> walk = Files.walk(sources)) {
      files = walk.filter(f -> f.toString().endsWith(".swift")).sorted().toList();
    }
    // the module's own types (name -> access), so that extensions of them add members and others are left out
    Map<String, String> types = new LinkedHashMap<>();
    List<Map<String, Object>> symbols = new ArrayList<>();
    List<Map<String, Object>> relationships = new ArrayList<>();
    for (int pass = 0; pass < 2; pass++) {
      for (Path file : files) read(module, Files.readAllLines(file), minimum, types, pass == 0 ? null : symbols, relationships);
    }
    Map<String, Object> graph = new LinkedHashMap<>();
    Map<String, Object> metadata = new LinkedHashMap<>();
    metadata.put("formatVersion", Map.of("major", "0", "minor", "6", "patch", "0"));
    metadata.put("generator", "Swift version 5.9 (stand-in)");
    graph.put("metadata", metadata);
    Map<String, Object> platform = new LinkedHashMap<>();
    platform.put("architecture", arch);
    platform.put("vendor", linux ? "unknown" : "apple");
    platform.put("operatingSystem", Map.of("name", linux ? "linux" : "macosx"));
    graph.put("module", Map.of("name", module, "platform", platform));
    graph.put("symbols", symbols);
    graph.put("relationships", relationships);
    return graph;
  }

  /** Reads the declarations of one file: the types only when symbols is null, else the symbols at or above minimum. */
  private static void read(String module, List<String> lines, String minimum, Map<String, String> types,
                           List<Map<String, Object>> symbols, List<Map<String, Object>> relationships) {
    Deque<Container> containers = new ArrayDeque<>();
    List<String> doc = new ArrayList<>();
    int depth = 0;
    for (String raw : lines) {
      // string literals blanked (same length), so that braces and comments in them count for nothing
      StringBuilder masked = new StringBuilder(raw);
      Matcher literal = STRING.matcher(raw);
      while (literal.find()) for (int i = literal.start() + 1; i < literal.end() - 1; i++) masked.setCharAt(i, ' ');
      int comment = masked.indexOf("//");
      int body = masked.indexOf("{");
      int end = Math.min(comment < 0 ? raw.length() : comment, body < 0 ? raw.length() : body);
      String line = masked.substring(0, comment < 0 ? raw.length() : comment).trim();
      // the declaration as written, up to its body
      String declaration = raw.substring(0, end).trim();
      if (raw.trim().startsWith("///")) {
        String text = raw.trim().substring(3);
        doc.add(text.startsWith(" ") ? text.substring(1) : text);
        continue;
      }
      Container parent = containers.peek();
      Matcher m = DECLARATION.matcher(line);
      if (depth == (parent == null ? 0 : parent.bodyDepth) && m.find()) {
        String modifiers = m.group(1);
        String kind = m.group(2);
        String name = m.group(3);
        String explicit = null;
        for (String level : LEVELS) if (modifiers.matches("(?s).*\\b" + level + "\\s.*")) explicit = level;
        boolean member = parent != null;
        String access = explicit != null ? explicit : !member ? "internal" : kind.equals("case") ? parent.cap : parent.memberDefault;
        if (member && LEVELS.indexOf(parent.cap) < LEVELS.indexOf(access)) access = parent.cap;
        switch (kind) {
          case "struct", "class", "enum", "protocol", "actor", "extension" -> {
            List<String> path = append(member ? parent.path : List.of(), name);
            String memberDefault = kind.equals("protocol") ? access : "internal";
            String cap = access;
            if (kind.equals("extension")) {
              // members of an extension default to its own access level, at most the extended type's; an extension of
              // another module's type adds no members here (cap private)
              String extended = types.get(name);
              path = List.of(name.split("\\."));
              memberDefault = explicit != null ? explicit : "internal";
              cap = extended != null ? extended : "private";
            }
            else if (symbols == null) types.put(String.join(".", path), access);
            else add(module, kind, path, name, access, minimum, declaration, doc, member ? parent : null, symbols, relationships);
            if (line.contains("{")) containers.push(new Container(path, kind, memberDefault, cap, depth + 1));
          }
          case "case" -> {
            if (member && parent.kind.equals("enum")) {
              for (String item : line.substring(m.start(3)).split(",")) {
                String caseName = item.trim().replaceAll("[^\\w].*", "");
                if (!caseName.isEmpty() && symbols != null) add(module, kind, append(parent.path, caseName), caseName, access, minimum, "case " + caseName, doc, parent, symbols, relationships);
              }
            }
          }
          default -> {
            String title = kind.equals("init") ? "init" + labels(line.substring(m.end(2))) : kind.equals("func") ? name + labels(line.substring(m.end(3))) : name;
            if (symbols != null && !title.isEmpty() && !title.startsWith("(")) {
              String symbolKind = kind.equals("func") || kind.equals("var") || kind.equals("let")
                                  ? (modifiers.matches("(?s).*\\b(static|class)\\s.*") ? "type." : "") + kind : kind;
              add(module, symbolKind, append(member ? parent.path : List.of(), title), title, access, minimum, declaration, doc, parent, symbols, relationships);
            }
          }
        }
      }
      if (!line.isEmpty() && !line.matches("(@\\w+(\\([^)]*\\))?\\s*)+")) doc.clear();
      for (char c : line.toCharArray()) {
        if (c == '{') depth++;
        else if (c == '}') {
          depth--;
          if (!containers.isEmpty() && depth < containers.peek().bodyDepth) containers.pop();
        }
      }
    }
  }

  private static List<String> append(List<String> path, String name) {
    List<String> result = new ArrayList<>(path);
    result.add(name);
    return result;
  }

  /** The argument labels of a parameter list `(_ a: Int, b c: String)` as a title's `(_:b:)`. */
  private static String labels(String rest) {
    int open = rest.indexOf('(');
    if (open < 0) return "()";
    int level = 0, close = open;
    for (int i = open; i < rest.length(); i++) {
      if (rest.charAt(i) == '(') level++;
      else if (rest.charAt(i) == ')' && --level == 0) { close = i; break; }
    }
    StringBuilder out = new StringBuilder("(");
    String params = rest.substring(open + 1, close);
    if (params.isBlank()) return "()";
    level = 0;
    int start = 0;
    for (int i = 0; i <= params.length(); i++) {
      char c = i < params.length() ? params.charAt(i) : ',';
      if (c == '(' || c == '[' || c == '<') level++;
      else if (c == ')' || c == ']' || c == '>') level--;
      else if (c == ',' && level == 0) {
        String param = params.substring(start, i).trim();
        int colon = param.indexOf(':');
        String names = colon < 0 ? param : param.substring(0, colon).trim();
        out.append(names.split("\\s+")[0]).append(':');
        start = i + 1;
      }
    }
    return out.append(')').toString();
  }

  private static final Map<String, String[]> KINDS = Map.ofEntries(
    Map.entry("struct", new String[]{"swift.struct", "Structure"}), Map.entry("class", new String[]{"swift.class", "Class"}),
    Map.entry("enum", new String[]{"swift.enum", "Enumeration"}), Map.entry("protocol", new String[]{"swift.protocol", "Protocol"}),
    Map.entry("actor", new String[]{"swift.actor", "Actor"}), Map.entry("case", new String[]{"swift.enum.case", "Case"}),
    Map.entry("init", new String[]{"swift.init", "Initializer"}), Map.entry("typealias", new String[]{"swift.typealias", "Type Alias"}),
    Map.entry("func", new String[]{"swift.method", "Instance Method"}), Map.entry("type.func", new String[]{"swift.type.method", "Type Method"}),
    Map.entry("var", new String[]{"swift.property", "Instance Property"}), Map.entry("let", new String[]{"swift.property", "Instance Property"}),
    Map.entry("type.var", new String[]{"swift.type.property", "Type Property"}), Map.entry("type.let", new String[]{"swift.type.property", "Type Property"}));

  private static void add(String module, String kind, List<String> path, String title, String access, String minimum, String declaration,
                          List<String> doc, Container parent, List<Map<String, Object>> symbols, List<Map<String, Object>> relationships) {
    if (LEVELS.indexOf(access) < LEVELS.indexOf(minimum)) return;
    String[] k = KINDS.get(kind);
    if (parent == null && kind.endsWith("func")) k = new String[]{"swift.func", "Function"};
    if (parent == null && (kind.endsWith("var") || kind.endsWith("let"))) k = new String[]{"swift.var", "Global Variable"};
    String precise = "s:" + module + "." + String.join(".", path);
    Map<String, Object> symbol = new LinkedHashMap<>();
    symbol.put("kind", Map.of("identifier", k[0], "displayName", k[1]));
    symbol.put("identifier", Map.of("precise", precise, "interfaceLanguage", "swift"));
    symbol.put("pathComponents", path);
    symbol.put("names", Map.of("title", title));
    if (!doc.isEmpty()) symbol.put("docComment", Map.of("lines", doc.stream().map(text -> Map.of("text", text)).toList()));
    symbol.put("accessLevel", access);
    symbol.put("declarationFragments", List.of(Map.of("kind", "text", "spelling", declaration)));
    symbols.add(symbol);
    if (parent != null && !parent.path.isEmpty()) {
      relationships.add(Map.of("kind", "memberOf", "source", precise, "target", "s:" + module + "." + String.join(".", parent.path)));
    }
  }
}
