// Stand-in for the native tool: `swift-package` of the stand-in Swift toolchain (stubs/toolchain/usr/bin/swift-package
// runs this class). It reads the Package.swift of its working folder and answers from it: `dump-package` prints the
// package as JSON (name, products, dependencies, targets with their dependencies, paths and system providers);
// `resolve` and `update` fetch nothing: they record the package's local (`path:`) dependencies, and theirs, in
// .build/workspace-state.json as SwiftPM does (a path without a Package.swift fails as SwiftPM's does); `clean` removes
// the .build folder; `--version` tells the version; `dump-symbol-graph` builds, then writes the targets' symbol graphs
// (SymbolGraphTool).
// The stand-in `swift` driver hands `swift build` on to it as `build`: the modules the requested product or target
// needs (all with --build-tests) are "compiled" in dependency order from the Swift files of their folders (less a
// target's `exclude:` paths) and the executable products linked, as progress lines; nothing is written. A source's
// `#warning("...")` and `#error("...")` directives (every one of a line) are reported as the compiler reports them (file:line:col: warning/error: text); an
// error fails the build. A manifest it cannot read (an unterminated string, a value followed by anything but a ',', the
// closing bracket or an infix operator, an unclosed bracket) fails with the compiler's error at that place
// (Package.swift:line:col: error: ...), as the real tool does.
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
        List<Object> dependencies = new ArrayList<>();
        localDependencies(dir, dependencies, new ArrayList<>());
        // a package without any leaves no .build folder behind (nothing else is written)
        if (dependencies.isEmpty()) Files.deleteIfExists(dir.resolve(".build/workspace-state.json"));
        else {
          Files.createDirectories(dir.resolve(".build"));
          Files.writeString(dir.resolve(".build/workspace-state.json"),
                            json(Map.of("version", 6, "object", Map.of("artifacts", List.of(), "dependencies", dependencies))));
        }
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
        Object pkg = parse(manifest);
        if (!(pkg instanceof Call call) || !call.name.equals("Package")) fail(manifest + ": error: manifest has no Package(...) declaration");
        System.out.println(json(dumpPackage((Call)pkg)));
      }
      case "build" -> build(dir, args);
      case "dump-symbol-graph" -> {
        build(dir, new String[]{"build"});
        SymbolGraphTool.dump(dir, dumpPackage((Call)parse(dir.resolve("Package.swift"))), args);
      }
      default -> fail("swift-package (stand-in): unknown command '" + command + "'");
    }
  }

  /** The Swift files of a target's folder, less those under its `exclude:` paths (relative to the folder). */
  static List<Path> swiftSources(Path sources, Map<?, ?> target) throws IOException {
    List<Path> excluded = new ArrayList<>();
    for (Object e : list(target.get("exclude"))) excluded.add(sources.resolve((String)e).normalize());
    try (Stream<Path> walk = Files.walk(sources)) {
      return walk.filter(f -> f.toString().endsWith(".swift") && excluded.stream().noneMatch(f::startsWith)).sorted().toList();
    }
  }

  /** The workspace state's entries of the package's `.package(path:)` dependencies and theirs, each package once. */
  private static void localDependencies(Path dir, List<Object> out, List<Path> seen) throws IOException {
    if (!(parse(dir.resolve("Package.swift")) instanceof Call pkg)) return;
    for (Object d : list(pkg.args.get("dependencies"))) {
      if (!(d instanceof Call c) || !(c.args.get("path") instanceof String path)) continue;
      Path location = dir.resolve(path).normalize();
      if (seen.contains(location)) continue;
      if (!Files.isRegularFile(location.resolve("Package.swift"))) fail("error: the package at '" + location + "' cannot be accessed (" + location + " doesn't exist in file system)");
      seen.add(location);
      String identity = location.getFileName().toString().toLowerCase();
      Map<String, Object> ref = Map.of("identity", identity, "kind", "fileSystem", "location", location.toString(),
                                       "name", c.args.getOrDefault("name", location.getFileName().toString()));
      out.add(Map.of("packageRef", ref, "state", Map.of("name", "fileSystem", "path", location.toString()), "subpath", identity));
      localDependencies(location, out, seen);
    }
  }

  @SuppressWarnings("unchecked")
  private static void build(Path dir, String[] args) throws IOException {
    Path manifest = dir.resolve("Package.swift");
    if (!Files.isRegularFile(manifest)) fail("error: Could not find Package.swift in this directory or any of its parent directories.");
    Object parsed = parse(manifest);
    if (!(parsed instanceof Call pkg) || !pkg.name.equals("Package")) { fail(manifest + ": error: manifest has no Package(...) declaration"); return; }
    Map<String, Object> dump = dumpPackage(pkg);
    Map<String, Map<String, Object>> targets = new LinkedHashMap<>();
    for (Object t : list(dump.get("targets"))) targets.put((String)((Map<String, Object>)t).get("name"), (Map<String, Object>)t);
    String product = null, target = null;
    for (int k = 1; k < args.length - 1; k++) {
      if (args[k].equals("--product")) product = args[k + 1];
      if (args[k].equals("--target")) target = args[k + 1];
    }
    List<String> roots = new ArrayList<>();
    List<String> links = new ArrayList<>();
    if (product != null) {
      for (Object p : list(dump.get("products"))) {
        Map<String, Object> pm = (Map<String, Object>)p;
        if (!product.equals(pm.get("name"))) continue;
        for (Object t : list(pm.get("targets"))) roots.add((String)t);
        if (((Map<String, Object>)pm.get("type")).containsKey("executable")) links.add(product);
      }
      if (roots.isEmpty() && targets.containsKey(product) && "executable".equals(targets.get(product).get("type"))) {
        roots.add(product);
        links.add(product);
      }
      if (roots.isEmpty()) fail("error: no product named '" + product + "'");
    }
    else if (target != null) {
      if (!targets.containsKey(target)) fail("error: no target named '" + target + "'");
      roots.add(target);
    }
    else {
      roots.addAll(targets.keySet());
      for (Map.Entry<String, Map<String, Object>> e : targets.entrySet()) {
        if ("executable".equals(e.getValue().get("type"))) links.add(e.getKey());
      }
    }
    List<String> order = new ArrayList<>();
    for (String root : roots) visit(root, targets, order, new ArrayList<>());
    List<String> steps = new ArrayList<>();
    List<List<String>> diagnostics = new ArrayList<>();
    for (String name : order) {
      Map<String, Object> t = targets.get(name);
      String type = (String)t.get("type");
      if (type.equals("system") || type.equals("binary")) continue;
      String path = (String)t.get("path");
      Path sources = dir.resolve(path != null ? path : (type.equals("test") ? "Tests/" : type.equals("plugin") ? "Plugins/" : "Sources/") + name);
      if (!Files.isDirectory(sources)) {
        fail("error: Source files for target " + name + " should be located under '" + dir.relativize(sources) + "'");
      }
      List<String> files = swiftSources(sources, t).stream().map(f -> sources.relativize(f).toString()).sorted().toList();
      if (files.isEmpty()) fail("error: target '" + name + "' has no Swift sources in '" + dir.relativize(sources) + "'");
      steps.add("Compiling " + name + " " + String.join(" ", files));
      List<String> moduleDiagnostics = new ArrayList<>();
      for (String file : files) {
        List<String> lines = Files.readAllLines(sources.resolve(file));
        for (int line = 0; line < lines.size(); line++) {
          java.util.regex.Matcher m = DIRECTIVE.matcher(lines.get(line));
          while (m.find()) {
            moduleDiagnostics.add(sources.resolve(file) + ":" + (line + 1) + ":" + (m.start() + 1) + ": " + m.group(1) + ": " + m.group(2));
          }
        }
      }
      diagnostics.add(moduleDiagnostics);
    }
    for (String link : links) steps.add("Linking " + link);
    System.out.println("Building for debugging...");
    for (int k = 0; k < steps.size(); k++) {
      System.out.println("[" + (k + 1) + "/" + steps.size() + "] " + steps.get(k));
      if (k < diagnostics.size()) {
        for (String diagnostic : diagnostics.get(k)) System.out.println(diagnostic);
        if (diagnostics.get(k).stream().anyMatch(d -> d.contains(": error: "))) System.exit(1);
      }
    }
    System.out.println("Build complete!");
  }

  private static final java.util.regex.Pattern DIRECTIVE = java.util.regex.Pattern.compile("#(error|warning)\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)");

  /** Adds the target after the targets of the package it depends on (depth first); a cycle or an unknown name fails. */
  @SuppressWarnings("unchecked")
  private static void visit(String name, Map<String, Map<String, Object>> targets, List<String> order, List<String> path) {
    if (order.contains(name)) return;
    if (path.contains(name)) fail("error: cyclic dependency declaration found: " + String.join(" -> ", path) + " -> " + name);
    Map<String, Object> target = targets.get(name);
    if (target == null) { fail("error: product '" + name + "' required by package is not found"); return; }
    path.add(name);
    for (Object d : list(target.get("dependencies"))) {
      Map<String, Object> dependency = (Map<String, Object>)d;
      if (dependency.containsKey("product")) continue;
      String dependencyName = (String)list(dependency.values().iterator().next()).get(0);
      visit(dependencyName, targets, order, path);
    }
    path.remove(path.size() - 1);
    order.add(name);
  }

  /** The Package(...) call of the manifest; a manifest that can't be read fails with the error at its place. */
  static Object parse(Path manifest) throws IOException {
    try {
      return new Parser(stripComments(Files.readString(manifest)), manifest.toString()).packageCall();
    }
    catch (ManifestError e) {
      fail(e.getMessage());
      return null;
    }
  }

  private static final class ManifestError extends RuntimeException {
    ManifestError(String message) {
      super(message);
    }
  }

  private static void fail(String message) {
    System.err.println(message);
    System.exit(1);
  }

  /** A call like `.target(name: "A", dependencies: ["B"])`: its name and its labelled arguments (unlabelled ones as "_0", "_1"...). */
  record Call(String name, Map<String, Object> args) {
  }

  static Map<String, Object> dumpPackage(Call pkg) {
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
  static List<Object> list(Object value) {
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
      else if (text.startsWith("/*", i)) {
        int end = text.indexOf("*/", i + 2);
        int stop = end < 0 ? text.length() : end + 2;
        out.append(' ');
        for (int k = i; k < stop; k++) if (text.charAt(k) == '\n') out.append('\n');
        i = stop;
      }
      else { out.append(c); i++; }
    }
    return out.toString();
  }

  /** Reads the values of Swift expressions: strings, arrays, calls (`name(...)`, `.name(...)`); other words are skipped.
   *  What the compiler would reject in a list (a missing ',', an unterminated string, an unclosed bracket) is a ManifestError. */
  private static final class Parser {
    private final String s;
    private final String file;
    private int i;

    Parser(String s, String file) {
      this.s = s;
      this.file = file;
    }

    private ManifestError error(int at, String message) {
      int line = 1;
      int lineStart = 0;
      for (int k = 0; k < at && k < s.length(); k++) {
        if (s.charAt(k) == '\n') {
          line++;
          lineStart = k + 1;
        }
      }
      return new ManifestError(file + ":" + line + ":" + (at - lineStart + 1) + ": error: " + message);
    }

    private static final String OPERATOR_CHARS = "+-*/%<>=!&|^~?.";

    /** After an item of a list: a ',' or the closing bracket must follow; an infix or postfix operator joins the item
     *  with what follows it (e.g. a version range "1.0.0"..<"2.0.0"). */
    private void separator(char closer) {
      while (true) {
        skipSpaces();
        if (i >= s.length()) return;
        char c = s.charAt(i);
        if (c == ',' || c == closer) return;
        boolean operator = OPERATOR_CHARS.indexOf(c) >= 0 &&
                           (c != '.' || i + 1 < s.length() && OPERATOR_CHARS.indexOf(s.charAt(i + 1)) >= 0);
        if (!operator) throw error(i, "expected ',' separator");
        while (i < s.length() && OPERATOR_CHARS.indexOf(s.charAt(i)) >= 0) i++;
        skipSpaces();
        if (i < s.length() && s.charAt(i) != ',' && s.charAt(i) != closer) {
          int before = i;
          value();
          if (i == before) throw error(i, "expected expression after operator");
        }
      }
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
        int open = i;
        i++;
        List<Object> items = new ArrayList<>();
        while (true) {
          skipSpaces();
          if (i >= s.length()) throw error(open, "expected ']' in container literal");
          if (s.charAt(i) == ']') { i++; return items; }
          if (s.charAt(i) == ',') { i++; continue; }
          int before = i;
          Object item = value();
          if (item != null) items.add(item);
          if (i == before) i++;
          else separator(']');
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
      if (Character.isDigit(c)) {
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.' || s.charAt(i) == '_')) i++;
        return s.substring(start, i);
      }
      if (OPERATOR_CHARS.indexOf(c) >= 0) {
        while (i < s.length() && OPERATOR_CHARS.indexOf(s.charAt(i)) >= 0) i++;
        return value();
      }
      // not a value this reader knows (a closure, an attribute, ...): left for the caller to step over
      return null;
    }

    private Map<String, Object> arguments() {
      Map<String, Object> args = new LinkedHashMap<>();
      int open = i;
      i++; // (
      int index = 0;
      while (true) {
        skipSpaces();
        if (i >= s.length()) throw error(open, "expected ')' in expression list");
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
        else separator(')');
        args.put(label, v);
        index++;
      }
    }

    /** A string literal ("..." on one line, or """..."""); an unterminated one is an error at its opening quote. */
    private String string() {
      int open = i;
      StringBuilder out = new StringBuilder();
      if (s.startsWith("\"\"\"", i)) {
        int end = s.indexOf("\"\"\"", i + 3);
        if (end < 0) throw error(open, "unterminated string literal");
        i = end + 3;
        return s.substring(open + 3, end).strip();
      }
      i++;
      while (i < s.length() && s.charAt(i) != '"' && s.charAt(i) != '\n') {
        char c = s.charAt(i++);
        if (c == '\\' && i < s.length()) c = s.charAt(i++);
        out.append(c);
      }
      if (i >= s.length() || s.charAt(i) != '"') throw error(open, "unterminated string literal");
      i++;
      return out.toString();
    }
  }

  static String json(Object value) {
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
