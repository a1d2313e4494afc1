// Stand-in for the native tool: `swift-package` of the stand-in Swift toolchain (stubs/toolchain/usr/bin/swift-package
// runs this class). It reads the Package.swift of its working folder and answers from it: `dump-package` prints the
// package as JSON (name, products, dependencies, targets with their dependencies, paths and system providers);
// `resolve` and `update` fetch nothing: they record the package's local (`path:`) dependencies, and theirs, in
// .build/workspace-state.json as SwiftPM does (a path without a Package.swift fails as SwiftPM's does); `clean` removes
// the .build folder; `--version` tells the version; `dump-symbol-graph` builds, then writes the targets' symbol graphs
// (SymbolGraphTool).
// The stand-in `swift` driver hands `swift build` on to it as `build`: the modules the requested product or target
// needs (all with --build-tests), with the targets of the products they use from local package dependencies, are
// "compiled" in dependency order from the Swift files of their folders (less a target's `exclude:` paths) and the executable products linked, as progress lines; nothing is written. A source's
// `#warning("...")` and `#error("...")` directives (every one of a line) are reported as the compiler reports them (file:line:col: warning/error: text); an
// error fails the build. A manifest it cannot read (an unterminated string, a value followed by anything but a ',', the
// closing bracket or an infix operator, an unclosed bracket, an argument label that the toolchain's manifest API does
// not declare for the called function) fails with the compiler's error at that place (Package.swift:line:col: error: ...), as the real tool does.
package toolchain;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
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
      Path location = localPackage(dir, path);
      if (seen.contains(location)) continue;
      seen.add(location);
      String identity = location.getFileName().toString().toLowerCase();
      Map<String, Object> ref = Map.of("identity", identity, "kind", "fileSystem", "location", location.toString(),
                                       "name", c.args.getOrDefault("name", location.getFileName().toString()));
      out.add(Map.of("packageRef", ref, "state", Map.of("name", "fileSystem", "path", location.toString()), "subpath", identity));
      localDependencies(location, out, seen);
    }
  }

  /** The folder of a local (`path:`) dependency; one without a Package.swift fails as SwiftPM's does. */
  private static Path localPackage(Path dir, String path) {
    Path location = dir.resolve(path).normalize();
    if (!Files.isRegularFile(location.resolve("Package.swift"))) fail("error: the package at '" + location + "' cannot be accessed (" + location + " doesn't exist in file system)");
    return location;
  }

  /** A package of the build: its folder, its manifest's dump and its targets by name. */
  private record Pkg(Path dir, Call call, Map<String, Object> dump, Map<String, Map<String, Object>> targets) {
  }

  /** A module of the build: a target of a package. */
  private record Module(Pkg pkg, String name) {
  }

  @SuppressWarnings("unchecked")
  private static Pkg load(Path dir) throws IOException {
    Path manifest = dir.resolve("Package.swift");
    if (!Files.isRegularFile(manifest)) fail("error: Could not find Package.swift in this directory or any of its parent directories.");
    Object parsed = parse(manifest);
    if (!(parsed instanceof Call pkg) || !pkg.name.equals("Package")) { fail(manifest + ": error: manifest has no Package(...) declaration"); return null; }
    Map<String, Object> dump = dumpPackage(pkg);
    Map<String, Map<String, Object>> targets = new LinkedHashMap<>();
    for (Object t : list(dump.get("targets"))) targets.put((String)((Map<String, Object>)t).get("name"), (Map<String, Object>)t);
    return new Pkg(dir, pkg, dump, targets);
  }

  @SuppressWarnings("unchecked")
  private static void build(Path dir, String[] args) throws IOException {
    Pkg root = load(dir);
    Map<String, Object> dump = root.dump;
    Map<String, Map<String, Object>> targets = root.targets;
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
    List<Module> order = new ArrayList<>();
    for (String name : roots) visit(root, name, order, new ArrayList<>());
    List<String> steps = new ArrayList<>();
    List<List<String>> diagnostics = new ArrayList<>();
    for (Module module : order) {
      String name = module.name;
      Map<String, Object> t = module.pkg.targets.get(name);
      String type = (String)t.get("type");
      if (type.equals("system") || type.equals("binary")) continue;
      String path = (String)t.get("path");
      Path sources = module.pkg.dir.resolve(path != null ? path : (type.equals("test") ? "Tests/" : type.equals("plugin") ? "Plugins/" : "Sources/") + name);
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

  /** Adds the target after the targets it depends on (depth first), those of a product of a local package dependency
   *  (given as `.product(...)` or by name) included; a cycle or an unknown name fails. */
  @SuppressWarnings("unchecked")
  private static void visit(Pkg pkg, String name, List<Module> order, List<Module> path) throws IOException {
    Module module = new Module(pkg, name);
    if (order.contains(module)) return;
    if (path.contains(module)) fail("error: cyclic dependency declaration found: " + String.join(" -> ", path.stream().map(Module::name).toList()) + " -> " + name);
    Map<String, Object> target = pkg.targets.get(name);
    if (target == null) { fail("error: product '" + name + "' required by package is not found"); return; }
    path.add(module);
    for (Object d : list(target.get("dependencies"))) {
      Map<String, Object> dependency = (Map<String, Object>)d;
      List<Object> reference = list(dependency.values().iterator().next());
      String dependencyName = (String)reference.get(0);
      if (!dependency.containsKey("product") && pkg.targets.containsKey(dependencyName)) {
        visit(pkg, dependencyName, order, path);
        continue;
      }
      boolean matched = false, found = false;
      for (Object p : list(pkg.call.args.get("dependencies"))) {
        if (!(p instanceof Call c) || !(c.args.get("path") instanceof String location)) continue;
        Path dir = localPackage(pkg.dir, location);
        String packageName = (String)reference.get(1);
        if (packageName != null && !packageName.equalsIgnoreCase(dir.getFileName().toString()) && !packageName.equals(c.args.get("name"))) continue;
        matched = true;
        Pkg dependencyPackage = load(dir);
        for (Object product : list(dependencyPackage.dump.get("products"))) {
          if (!dependencyName.equals(((Map<String, Object>)product).get("name"))) continue;
          found = true;
          for (Object t : list(((Map<String, Object>)product).get("targets"))) visit(dependencyPackage, (String)t, order, path);
        }
      }
      // a product of a package fetched from its url is skipped: nothing is fetched here
      if (!found && (matched || !dependency.containsKey("product"))) {
        fail("error: product '" + dependencyName + "' required by package is not found");
      }
    }
    path.remove(path.size() - 1);
    order.add(module);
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

  private static final Pattern DECLARATION = Pattern.compile("\\b(?:class|struct|enum)\\s+(\\w+)|\\bfunc\\s+(\\w+)\\s*\\(([^)]*)\\)|\\binit\\s*\\(([^)]*)\\)");

  /** The argument labels of each function, and of each type's initializers, that the toolchain's manifest API
   *  (usr/lib/swift/pm/ManifestAPI, beside the stubs' classes) declares; none where it can't be read. */
  private static final Map<String, Set<String>> MANIFEST_LABELS = new HashMap<>();
  static {
    try {
      Path classes = Paths.get(SwiftPackageTool.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      try (Stream<Path> files = Files.list(classes.resolveSibling("toolchain/usr/lib/swift/pm/ManifestAPI/PackageDescription.swiftmodule"))) {
        for (Path file : files.filter(f -> f.toString().endsWith(".swiftinterface")).toList()) {
          Matcher m = DECLARATION.matcher(Files.readString(file));
          String type = null;
          while (m.find()) {
            if (m.group(1) != null) { type = m.group(1); continue; }
            Set<String> labels = MANIFEST_LABELS.computeIfAbsent(m.group(2) != null ? m.group(2) : type, k -> new HashSet<>());
            for (String parameter : (m.group(2) != null ? m.group(3) : m.group(4)).split(",")) {
              String label = parameter.strip().split("[\\s:]")[0];
              if (!label.isEmpty() && !label.equals("_")) labels.add(label);
            }
          }
        }
      }
    }
    catch (IOException | URISyntaxException | RuntimeException e) {
      // no manifest API beside the classes: labels are not checked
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
        if (i < s.length() && s.charAt(i) == '(') return new Call(name, arguments(name));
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

    private Map<String, Object> arguments(String call) {
      Map<String, Object> args = new LinkedHashMap<>();
      List<Integer> places = new ArrayList<>();
      int open = i;
      i++; // (
      int index = 0;
      while (true) {
        skipSpaces();
        if (i >= s.length()) throw error(open, "expected ')' in expression list");
        char c = s.charAt(i);
        if (c == ')') {
          i++;
          checkLabels(call, new ArrayList<>(args.keySet()), places);
          return args;
        }
        if (c == ',') { i++; continue; }
        String label = "_" + index;
        int start = i;
        places.add(start);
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

    /** A call of a function (or initializer) the manifest API declares whose labels it does not declare fails as the
     *  compiler fails it: at the first such label, each of them taken for the closest declared label the call lacks. */
    private void checkLabels(String call, List<String> labels, List<Integer> places) {
      Set<String> declared = MANIFEST_LABELS.get(call.substring(call.lastIndexOf('.') + 1));
      if (declared == null) return;
      List<String> expected = new ArrayList<>(labels);
      int wrong = -1;
      for (int k = 0; k < labels.size(); k++) {
        String label = labels.get(k);
        if (label.startsWith("_") || declared.contains(label)) continue;
        if (wrong < 0) wrong = k;
        String closest = declared.stream().filter(d -> !expected.contains(d))
          .min(Comparator.comparingInt(d -> distance(d, label))).orElseThrow(() -> error(places.get(labels.indexOf(label)), "extra argument '" + label + "' in call"));
        expected.set(k, closest);
      }
      if (wrong >= 0) {
        throw error(places.get(wrong), "incorrect argument label in call (have '" + labelList(labels) + "', expected '" + labelList(expected) + "')");
      }
    }

    private static String labelList(List<String> labels) {
      return labels.stream().map(l -> (l.startsWith("_") ? "_" : l) + ":").collect(Collectors.joining());
    }

    /** The edit distance of two labels. */
    private static int distance(String a, String b) {
      int[] row = new int[b.length() + 1];
      for (int k = 0; k <= b.length(); k++) row[k] = k;
      for (int i = 1; i <= a.length(); i++) {
        int diagonal = row[0];
        row[0] = i;
        for (int k = 1; k <= b.length(); k++) {
          int above = row[k];
          row[k] = Math.min(Math.min(row[k] + 1, row[k - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(k - 1) ? 0 : 1));
          diagonal = above;
        }
      }
      return row[b.length()];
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
