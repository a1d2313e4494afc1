// Stand-in for the native tool: `swift run` and `swift test` of the stand-in Swift toolchain (the stand-in `swift`
// driver runs this class). Both build first as the stand-in `swift build` does (SwiftPackageTool). `swift run
// [PRODUCT]` then prints what it would run and exits 0. `swift test [--filter PATTERN]` reads the Swift sources of
// the package's test targets (from the manifest, as `dump-package` gives them): the classes that inherit XCTestCase
// (or such a class) and their `test*` methods, and of Quick specs (QuickSpec subclasses) the examples of `spec()`, and
// reports each test in XCTest's console format as passed, or as failed where the method's (example's) body calls
// XCTFail (with its message and line); it exits 1 when a test failed.
package toolchain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class SwiftRunTestTool {
  public static void main(String[] args) throws IOException {
    Path dir = Paths.get("").toAbsolutePath();
    if (args.length > 0 && args[0].equals("run")) run(dir, args);
    else if (args.length > 0 && args[0].equals("test")) test(dir, args);
    else {
      System.err.println("swift (stand-in): only run and test are answered here");
      System.exit(1);
    }
  }

  private static void run(Path dir, String[] args) throws IOException {
    String product = args.length > 1 && !args[1].startsWith("-") ? args[1] : null;
    if (product == null) {
      for (Object t : list(dumpPackage().get("targets"))) {
        Map<?, ?> target = (Map<?, ?>)t;
        if ("executable".equals(target.get("type"))) {
          product = (String)target.get("name");
          break;
        }
      }
      if (product == null) fail("error: no executable product available");
    }
    SwiftPackageTool.main(new String[]{"build", "--product", product});
    List<String> programArgs = new ArrayList<>();
    for (int i = 2; i < args.length; i++) programArgs.add(args[i]);
    // In this stub the tool only prints the command line and exits 0 after the build, unlike
    // `swift run`, which then executes the built product with these arguments.
    System.out.println("Running .build/debug/" + product + (programArgs.isEmpty() ? "" : " " + String.join(" ", programArgs)));
  }

  private static final Pattern CLASS = Pattern.compile("\\bclass\\s+(\\w+)\\s*:\\s*([\\w.]+)");
  private static final Pattern TEST_METHOD = Pattern.compile("\\bfunc\\s+(test\\w*)\\s*\\(\\s*\\)");
  private static final Pattern FAIL = Pattern.compile("XCTFail\\(\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\")?");

  private static final Pattern SPEC_METHOD = Pattern.compile("\\bfunc\\s+spec\\s*\\(\\s*\\)");
  private static final Pattern QUICK_CALL =
    Pattern.compile("\\b(f?describe|f?context|f?it)\\s*\\(\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*\\)\\s*\\{");

  /**
   * The examples (`it`) of a Quick spec's `spec()` body between from and to, named as Quick names their test methods:
   * the descriptions of the enclosing `describe`/`context` groups and the example's own, each with its characters other
   * than letters, digits and `_` as `_`, joined by `__`; failed where the example's body calls XCTFail.
   */
  private static void quickExamples(String text, int from, int to, String prefix, Path file, List<String[]> methods) {
    int cursor = from;
    while (cursor < to) {
      Matcher q = QUICK_CALL.matcher(text).region(cursor, to);
      if (!q.find()) return;
      int open = q.end() - 1;
      int close = matching(text, open);
      String name = prefix + q.group(2).replaceAll("[^\\p{L}\\d_]", "_");
      if (q.group(1).endsWith("it")) {
        Matcher f = FAIL.matcher(text).region(open, close);
        if (f.find()) methods.add(new String[]{name, file.toString(), Integer.toString(lineOf(text, f.start())), f.group(1) == null ? "" : f.group(1)});
        else methods.add(new String[]{name});
      }
      else quickExamples(text, open + 1, close - 1, name + "__", file, methods);
      cursor = close;
    }
  }

  private static void test(Path dir, String[] args) throws IOException {
    String filter = null;
    boolean skipBuild = false;
    for (int i = 1; i < args.length; i++) {
      if (args[i].equals("--filter") && i + 1 < args.length) filter = args[++i];
      else if (args[i].equals("--skip-build")) skipBuild = true;
    }
    Map<String, Object> pkg = dumpPackage();
    if (!skipBuild) SwiftPackageTool.main(new String[]{"build", "--build-tests"});
    String packageName = (String)pkg.get("name");
    // In this stub one timestamp taken here goes on every suite's started, passed and failed line,
    // whereas XCTest prints the time at which each suite actually starts and ends.
    String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
    List<String> out = new ArrayList<>();
    int total = 0, failures = 0;
    out.add("Test Suite 'All tests' started at " + time);
    out.add("Test Suite '" + packageName + "PackageTests.xctest' started at " + time);
    for (Object t : list(pkg.get("targets"))) {
      Map<?, ?> target = (Map<?, ?>)t;
      if (!"test".equals(target.get("type"))) continue;
      String module = (String)target.get("name");
      Path sources = dir.resolve(target.get("path") != null ? (String)target.get("path") : "Tests/" + module);
      if (!Files.isDirectory(sources)) continue;
      List<Path> files = SwiftPackageTool.swiftSources(sources, target);
      Map<String, String> superclasses = new LinkedHashMap<>();
      Map<String, List<String[]>> tests = new LinkedHashMap<>();
      for (Path file : files) {
        String text = Files.readString(file);
        Matcher c = CLASS.matcher(text);
        while (c.find()) {
          superclasses.put(c.group(1), c.group(2));
          int open = text.indexOf('{', c.end());
          if (open < 0) continue;
          int close = matching(text, open);
          String body = text.substring(open, close);
          List<String[]> methods = tests.computeIfAbsent(c.group(1), k -> new ArrayList<>());
          Matcher m = TEST_METHOD.matcher(body);
          while (m.find()) {
            int mOpen = body.indexOf('{', m.end());
            if (mOpen < 0) continue;
            String methodBody = body.substring(mOpen, matching(body, mOpen));
            Matcher f = FAIL.matcher(methodBody);
            if (f.find()) {
              int line = lineOf(text, open + mOpen + f.start());
              methods.add(new String[]{m.group(1), file.toString(), Integer.toString(line), f.group(1) == null ? "" : f.group(1)});
            }
            else methods.add(new String[]{m.group(1)});
          }
          Matcher spec = SPEC_METHOD.matcher(body);
          if (spec.find()) {
            int specOpen = text.indexOf('{', open + spec.end());
            if (specOpen >= 0) quickExamples(text, specOpen + 1, matching(text, specOpen) - 1, "", file, methods);
          }
        }
      }
      for (Map.Entry<String, List<String[]>> e : tests.entrySet()) {
        String suite = e.getKey();
        if (!isTestCase(suite, superclasses) || e.getValue().isEmpty()) continue;
        // The filter is checked per class in this stub, so a filter such as Module.Class/testA
        // (accepted by matches through its `/` rule) runs every test of that class, whereas `swift
        // test` runs only the test it names.
        if (filter != null && !matches(filter, module + "." + suite)) continue;
        out.add("Test Suite '" + suite + "' started at " + time);
        int suiteFailures = 0;
        for (String[] test : e.getValue()) {
          String name = "-[" + module + "." + suite + " " + test[0] + "]";
          out.add("Test Case '" + name + "' started.");
          if (test.length > 1) {
            out.add(test[1] + ":" + test[2] + ": error: " + name + " : failed" + (test[3].isEmpty() ? "" : " - " + test[3]));
            // In this stub every test, passed or failed, is reported as taking 0.001 seconds,
            // where XCTest reports each test's measured duration.
            out.add("Test Case '" + name + "' failed (0.001 seconds).");
            suiteFailures++;
          }
          else out.add("Test Case '" + name + "' passed (0.001 seconds).");
        }
        total += e.getValue().size();
        failures += suiteFailures;
        out.add("Test Suite '" + suite + "' " + (suiteFailures == 0 ? "passed" : "failed") + " at " + time + ".");
        out.add(executed(e.getValue().size(), suiteFailures));
      }
    }
    for (String suite : new String[]{packageName + "PackageTests.xctest", "All tests"}) {
      out.add("Test Suite '" + suite + "' " + (failures == 0 ? "passed" : "failed") + " at " + time + ".");
      out.add(executed(total, failures));
    }
    out.forEach(System.out::println);
    if (failures > 0) System.exit(1);
  }

  private static String executed(int tests, int failures) {
    // In this stub the totals come from that fixed time, so 3 tests give 0.003, and the same
    // figure fills both the time and the bracketed time, where XCTest reports measured times.
    String seconds = String.format(java.util.Locale.ROOT, "%.3f", tests * 0.001);
    return "\t Executed " + tests + (tests == 1 ? " test" : " tests") + ", with " + failures + (failures == 1 ? " failure" : " failures") +
           " (0 unexpected) in " + seconds + " (" + seconds + ") seconds";
  }

  /** A filter names a module, a module's class or one test (`Module.Class/test`); a regular expression also matches. */
  private static boolean matches(String filter, String suite) {
    if (suite.equals(filter) || suite.startsWith(filter + ".") || filter.startsWith(suite + "/")) return true;
    try {
      return Pattern.compile(filter).matcher(suite).find();
    }
    catch (java.util.regex.PatternSyntaxException e) {
      return false;
    }
  }

  private static boolean isTestCase(String name, Map<String, String> superclasses) {
    for (int depth = 0; name != null && depth < 20; depth++) {
      String parent = superclasses.get(name);
      if (parent == null) return false;
      if (parent.equals("XCTestCase") || parent.equals("XCTest.XCTestCase") || parent.equals("QuickSpec") ||
          parent.equals("Quick.QuickSpec")) return true;
      name = parent;
    }
    return false;
  }

  private static int matching(String text, int open) {
    int depth = 0;
    for (int i = open; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '"') {
        for (i++; i < text.length() && text.charAt(i) != '"'; i++) if (text.charAt(i) == '\\') i++;
      }
      else if (c == '{') depth++;
      else if (c == '}' && --depth == 0) return i + 1;
    }
    return text.length();
  }

  private static int lineOf(String text, int offset) {
    int line = 1;
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  /** The package as `swift package dump-package` prints it, read back from its JSON. */
  @SuppressWarnings("unchecked")
  private static Map<String, Object> dumpPackage() throws IOException {
    PrintStream stdout = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      SwiftPackageTool.main(new String[]{"dump-package"});
    }
    finally {
      System.setOut(stdout);
    }
    return (Map<String, Object>)new Json(bytes.toString(StandardCharsets.UTF_8)).value();
  }

  private static List<?> list(Object value) {
    return value instanceof List<?> l ? l : List.of();
  }

  private static void fail(String message) {
    System.err.println(message);
    System.exit(1);
  }

  /** Reads JSON values: objects, arrays, strings, null, numbers and booleans (as text). */
  private static final class Json {
    private final String s;
    private int i;

    Json(String s) {
      this.s = s;
    }

    Object value() {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
      char c = s.charAt(i);
      if (c == '{') {
        Map<String, Object> map = new LinkedHashMap<>();
        i++;
        while (true) {
          while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',') i++;
          if (s.charAt(i) == '}') { i++; return map; }
          String key = (String)value();
          while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ':') i++;
          map.put(key, value());
        }
      }
      if (c == '[') {
        List<Object> list = new ArrayList<>();
        i++;
        while (true) {
          while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',') i++;
          if (s.charAt(i) == ']') { i++; return list; }
          list.add(value());
        }
      }
      if (c == '"') {
        StringBuilder out = new StringBuilder();
        for (i++; s.charAt(i) != '"'; i++) {
          char ch = s.charAt(i);
          if (ch == '\\') {
            char next = s.charAt(++i);
            if (next == 'u') { out.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else out.append(next == 'n' ? '\n' : next);
          }
          else out.append(ch);
        }
        i++;
        return out.toString();
      }
      int start = i;
      while (i < s.length() && ",]}".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) i++;
      String word = s.substring(start, i);
      return word.equals("null") ? null : word;
    }
  }
}
