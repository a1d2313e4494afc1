// Stand-in for the native tool: `swift-package` of the stand-in Swift toolchain (stubs/toolchain/usr/bin/swift-package
// runs this class). It reads the Package.swift of its working folder and answers from it: `dump-package` prints the
// package as JSON (name, products, dependencies, targets with their dependencies, paths and system providers);
// `resolve` and `update` fetch nothing and succeed; `clean` removes the .build folder; `--version` tells the version.
package toolchain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class SwiftPackageTool {
  public static void main(String[] args) throws IOException {
    String command = args.length == 0 ? "" : args[0];
    Path dir = Paths.get("").toAbsolutePath();
    switch (command) {
      case "--version" -> System.out.println("Swift Package Manager - Swift 5.9.0");
      case "resolve", "update" -> {
        if (!Files.isRegularFile(dir.resolve("Package.swift"))) fail("error: Could not find Package.swift in this directory or any of its parent directories.");
      }
      case "clean" -> {
        Path build = dir.resolve(".build");
        if (Files.isDirectory(build)) {
          try (Stream<Path> paths = Files.walk(build)) {
            for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
          }
        }
      }
      case "dump-package" -> {
        Path manifest = dir.resolve("Package.swift");
        if (!Files.isRegularFile(manifest)) fail("error: Could not find Package.swift in this directory or any of its parent directories.");
        Object pkg = new Parser(stripComments(Files.readString(manifest))).packageCall();
        if (!(pkg instanceof Call call) || !call.name.equals("Package")) fail(manifest + ": error: manifest has no Package(...) declaration");
        System.out.println(json(dumpPackage((Call)pkg)));
      }
      default -> fail("swift-package (stand-in): unknown command '" + command + "'");
    }
  }

  private static void fail(String message) {
    System.err.println(message);
    System.exit(1);
  }

  /** A call like `.target(name: "A", dependencies: ["B"])`: its name and its labelled arguments (unlabelled ones as "_0", "_1"...). */
  record Call(String name, Map<String, Object> args) {
  }

  private static Map<String, Object> dumpPackage(Call pkg) {
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("name", pkg.args.get("name"));
    result.put("pkgConfig", pkg.args.get("pkgConfig"));
    result.put("providers", providers(pkg.args.get("providers")));
    List<Object> dependencies = new ArrayList<>();
    for (Object d : list(pkg.args.get("dependencies"))) {
      if (d instanceof Call c) {
        Object url = c.args.containsKey("url") ? c.args.get("url") : c.args.get("path");
        if (url != null) dependencies.add(Map.of("url", url));
      }
    }
    result.put("dependencies", dependencies);
    List<Object> products = new ArrayList<>();
    for (Object p : list(pkg.args.get("products"))) {
      if (!(p instanceof Call c)) continue;
      Map<String, Object> product = new LinkedHashMap<>();
      product.put("name", c.args.get("name"));
      Map<String, Object> type = new LinkedHashMap<>();
      type.put(c.name, c.name.equals("library") ? List.of(c.args.getOrDefault("type", "automatic")) : null);
      product.put("type", type);
      product.put("targets", list(c.args.get("targets")));
      products.add(product);
    }
    result.put("products", products);
    List<Object> targets = new ArrayList<>();
    for (Object t : list(pkg.args.get("targets"))) {
      if (!(t instanceof Call c)) continue;
      Map<String, Object> target = new LinkedHashMap<>();
      target.put("name", c.args.get("name"));
      target.put("type", switch (c.name) {
        case "executableTarget" -> "executable";
        case "testTarget" -> "test";
        case "systemLibrary" -> "system";
        case "binaryTarget" -> "binary";
        case "plugin" -> "plugin";
        default -> "regular";
      });
      List<Object> targetDependencies = new ArrayList<>();
      for (Object d : list(c.args.get("dependencies"))) {
        if (d instanceof String name) targetDependencies.add(Map.of("byName", listOf(name, null)));
        else if (d instanceof Call dc) {
          Object name = dc.args.containsKey("name") ? dc.args.get("name") : dc.args.get("_0");
          String kind = dc.name.equals("product") ? "product" : dc.name.equals("target") ? "target" : "byName";
          targetDependencies.add(Map.of(kind, kind.equals("product") ? listOf(name, dc.args.get("package")) : listOf(name, null)));
        }
      }
      target.put("dependencies", targetDependencies);
      target.put("path", c.args.get("path"));
      target.put("providers", providers(c.args.get("providers")));
      target.put("sources", c.args.containsKey("sources") ? list(c.args.get("sources")) : null);
      target.put("exclude", list(c.args.get("exclude")));
      target.put("publicHeadersPath", c.args.get("publicHeadersPath"));
      target.put("settings", List.of());
      targets.add(target);
    }
    result.put("targets", targets);
    return result;
  }

  private static Object providers(Object value) {
    if (value == null) return null;
    List<Object> result = new ArrayList<>();
    for (Object p : list(value)) {
      if (p instanceof Call c) result.add(Map.of(c.name, List.of(list(c.args.get("_0")))));
    }
    return result;
  }

  private static List<Object> listOf(Object a, Object b) {
    List<Object> result = new ArrayList<>();
    result.add(a);
    result.add(b);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static List<Object> list(Object value) {
    return value instanceof List<?> l ? (List<Object>)l : List.of();
  }

  private static String stripComments(String text) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    boolean inString = false;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (inString) {
        out.append(c);
        if (c == '\\' && i + 1 < text.length()) out.append(text.charAt(++i));
        else if (c == '"') inString = false;
        i++;
      }
      else if (c == '"') { inString = true; out.append(c); i++; }
      else if (text.startsWith("//", i)) { while (i < text.length() && text.charAt(i) != '\n') i++; }
      else if (text.startsWith("/*", i)) { int end = text.indexOf("*/", i + 2); i = end < 0 ? text.length() : end + 2; out.append(' '); }
      else { out.append(c); i++; }
    }
    return out.toString();
  }

  /** Reads the values of Swift expressions: strings, arrays, calls (`name(...)`, `.name(...)`); other words are skipped. */
  private static final class Parser {
    private final String s;
    private int i;

    Parser(String s) {
      this.s = s;
    }

    Object packageCall() {
      int at = s.indexOf("Package(");
      while (at > 0 && Character.isJavaIdentifierPart(s.charAt(at - 1))) at = s.indexOf("Package(", at + 1);
      if (at < 0) return null;
      i = at;
      return value();
    }

    private void skipSpaces() {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private Object value() {
      skipSpaces();
      if (i >= s.length()) return null;
      char c = s.charAt(i);
      if (c == '"') return string();
      if (c == '[') {
        i++;
        List<Object> items = new ArrayList<>();
        while (true) {
          skipSpaces();
          if (i >= s.length()) return items;
          if (s.charAt(i) == ']') { i++; return items; }
          if (s.charAt(i) == ',') { i++; continue; }
          int before = i;
          Object item = value();
          if (item != null) items.add(item);
          if (i == before) i++;
        }
      }
      if (c == '.' || Character.isJavaIdentifierStart(c)) {
        if (c == '.') i++;
        int start = i;
        while (i < s.length() && (Character.isJavaIdentifierPart(s.charAt(i)) || s.charAt(i) == '.')) i++;
        String name = s.substring(start, i);
        skipSpaces();
        if (i < s.length() && s.charAt(i) == '(') return new Call(name, arguments());
        return name.equals("nil") ? null : name;
      }
      i++;
      return null;
    }

    private Map<String, Object> arguments() {
      Map<String, Object> args = new LinkedHashMap<>();
      i++; // (
      int index = 0;
      while (true) {
        skipSpaces();
        if (i >= s.length()) return args;
        char c = s.charAt(i);
        if (c == ')') { i++; return args; }
        if (c == ',') { i++; continue; }
        String label = "_" + index;
        int start = i;
        while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) i++;
        int afterWord = i;
        skipSpaces();
        if (afterWord > start && i < s.length() && s.charAt(i) == ':') { label = s.substring(start, afterWord); i++; }
        else i = start;
        int before = i;
        Object v = value();
        if (i == before) i++;
        args.put(label, v);
        index++;
      }
    }

    private String string() {
      StringBuilder out = new StringBuilder();
      i++;
      while (i < s.length() && s.charAt(i) != '"') {
        char c = s.charAt(i++);
        if (c == '\\' && i < s.length()) c = s.charAt(i++);
        out.append(c);
      }
      i++;
      return out.toString();
    }
  }

  private static String json(Object value) {
    StringBuilder out = new StringBuilder();
    write(value, out);
    return out.toString();
  }

  @SuppressWarnings("unchecked")
  private static void write(Object value, StringBuilder out) {
    if (value == null) out.append("null");
    else if (value instanceof String str) {
      out.append('"');
      for (char c : str.toCharArray()) {
        if (c == '"' || c == '\\') out.append('\\').append(c);
        else if (c < 0x20) out.append(String.format("\\u%04x", (int)c));
        else out.append(c);
      }
      out.append('"');
    }
    else if (value instanceof Map<?, ?> map) {
      out.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> e : map.entrySet()) {
        if (!first) out.append(',');
        first = false;
        write(String.valueOf(e.getKey()), out);
        out.append(':');
        write(e.getValue(), out);
      }
      out.append('}');
    }
    else if (value instanceof List<?> list) {
      out.append('[');
      for (int k = 0; k < list.size(); k++) {
        if (k > 0) out.append(',');
        write(list.get(k), out);
      }
      out.append(']');
    }
    else out.append('"').append(value).append('"');
  }
}
