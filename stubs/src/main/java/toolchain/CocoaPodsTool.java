// Stand-in for the native tools of CocoaPods (the host's bundled `pod` launcher and `cocoapods_list.rb`, stubs/host-bin,
// run by the stand-in Ruby SDK's interpreter). Both read the spec repositories: CP_REPOS_DIR, else
// ~/.cocoapods/repos; in each repository (its Specs folder where it has one, sharded or not) a pod is a folder NAME
// whose version folders hold NAME.podspec.json or NAME.podspec.
//   list                  prints the pods as JSON: {"NAME": {"versions": [newest first], "summary": ..., "homepage": ...}}
//                         (summary and homepage as the newest version's podspec.json gives them);
//   pod install|update    reads the Podfile of the working folder (`pod 'NAME'[, 'REQUIREMENT']` lines, `target 'X' do`)
//                         and picks for each pod the newest version of the repositories its requirement allows
//                         (`~> 1.2`, `>= 1.0`, `< 2`, `= 1.0`, `1.0`); a pod no repository has, or no version meets,
//                         fails as pod does ([!] ... on standard error, exit 1); a Podfile line it cannot read fails too;
//   pod repo update       names the repositories; pod setup; pod --version.
package toolchain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class CocoaPodsTool {
  private static final String VERSION = "1.15.2";

  public static void main(String[] args) throws IOException {
    String tool = args.length == 0 ? "" : args[0];
    List<String> rest = new ArrayList<>();
    for (int i = 1; i < args.length; i++) if (!args[i].equals("--no-ansi") && !args[i].equals("--no-color")) rest.add(args[i]);
    Map<String, List<Path>> pods = readRepos();
    if (tool.equals("list")) {
      System.out.println(listJson(pods));
      return;
    }
    String command = rest.isEmpty() ? "" : rest.get(0);
    switch (command) {
      case "--version" -> System.out.println(VERSION);
      case "setup" -> System.out.println("Setup completed");
      case "repo" -> {
        System.out.println("Updating spec repositories");
        for (Path repo : repoDirs()) System.out.println("Updating spec repo `" + repo.getFileName() + "`");
      }
      case "install", "update" -> System.exit(install(pods, command));
      default -> {
        System.err.println("[!] Unknown command: `" + command + "`");
        System.exit(1);
      }
    }
  }

  private static List<Path> repoDirs() throws IOException {
    String env = System.getenv("CP_REPOS_DIR");
    Path root = env != null && !env.isEmpty() ? Paths.get(env) : Paths.get(System.getProperty("user.home"), ".cocoapods", "repos");
    List<Path> result = new ArrayList<>();
    if (!Files.isDirectory(root)) return result;
    try (Stream<Path> children = Files.list(root)) {
      children.filter(Files::isDirectory).sorted().forEach(result::add);
    }
    return result;
  }

  /** Each pod's version folders, newest first, over all repositories. */
  private static Map<String, List<Path>> readRepos() throws IOException {
    Map<String, List<Path>> pods = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (Path repo : repoDirs()) {
      Path specs = Files.isDirectory(repo.resolve("Specs")) ? repo.resolve("Specs") : repo;
      try (Stream<Path> files = Files.walk(specs, 6)) {
        files.filter(p -> {
          String pod = p.getParent() == null || p.getParent().getParent() == null ? "" : p.getParent().getParent().getFileName().toString();
          String name = p.getFileName().toString();
          return name.equals(pod + ".podspec.json") || name.equals(pod + ".podspec");
        }).forEach(p -> {
          List<Path> versions = pods.computeIfAbsent(p.getParent().getParent().getFileName().toString(), k -> new ArrayList<>());
          if (versions.stream().noneMatch(v -> v.getFileName().equals(p.getParent().getFileName()))) versions.add(p.getParent());
        });
      }
    }
    Comparator<Path> byVersion = (a, b) -> compareVersions(a.getFileName().toString(), b.getFileName().toString());
    for (List<Path> versions : pods.values()) versions.sort(byVersion.reversed());
    return pods;
  }

  static int compareVersions(String a, String b) {
    String[] pa = a.split("\\.");
    String[] pb = b.split("\\.");
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
      String x = i < pa.length ? pa[i] : "0";
      String y = i < pb.length ? pb[i] : "0";
      int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
      if (c != 0) return c;
    }
    return 0;
  }

  private static String listJson(Map<String, List<Path>> pods) throws IOException {
    StringBuilder json = new StringBuilder("{");
    for (Map.Entry<String, List<Path>> pod : pods.entrySet()) {
      if (json.length() > 1) json.append(",");
      json.append("\n  ").append(quote(pod.getKey())).append(": {\"versions\": [");
      List<Path> versions = pod.getValue();
      for (int i = 0; i < versions.size(); i++) json.append(i == 0 ? "" : ", ").append(quote(versions.get(i).getFileName().toString()));
      json.append("]");
      Path spec = versions.get(0).resolve(pod.getKey() + ".podspec.json");
      if (Files.isRegularFile(spec)) {
        String text = Files.readString(spec);
        for (String field : new String[]{"summary", "homepage"}) {
          Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(text);
          if (m.find()) json.append(", \"").append(field).append("\": ").append(m.group(1));
        }
      }
      json.append("}");
    }
    return json.append("\n}").toString();
  }

  private static String quote(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static final Pattern POD_LINE = Pattern.compile("^\\s*pod\\s+(['\"])([^'\"]+)\\1\\s*(?:,\\s*(['\"])([^'\"]+)\\3)?\\s*(,.*)?$");

  private static int install(Map<String, List<Path>> pods, String command) throws IOException {
    Path podfile = Paths.get("Podfile");
    if (!Files.isRegularFile(podfile)) {
      System.err.println("[!] No `Podfile' found in the project directory.");
      return 1;
    }
    System.out.println(command.equals("update") ? "Update all pods" : "Analyzing dependencies");
    List<String> lines = Files.readAllLines(podfile);
    List<String[]> chosen = new ArrayList<>();
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i).replaceAll("#.*$", "");
      if (!line.trim().startsWith("pod ") && !line.trim().startsWith("pod(")) continue;
      Matcher m = POD_LINE.matcher(line);
      if (!m.matches()) {
        System.err.println("[!] Invalid `Podfile` file: syntax error at line " + (i + 1) + ": " + lines.get(i).trim());
        return 1;
      }
      String name = m.group(2);
      String requirement = m.group(4);
      List<Path> versions = pods.get(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
      if (versions == null) {
        System.err.println("[!] Unable to find a specification for `" + name + "`");
        return 1;
      }
      String version = null;
      for (Path v : versions) {
        if (requirement == null || meets(v.getFileName().toString(), requirement)) {
          version = v.getFileName().toString();
          break;
        }
      }
      if (version == null) {
        System.err.println("[!] CocoaPods could not find compatible versions for pod \"" + name + "\": required " + requirement);
        return 1;
      }
      chosen.add(new String[]{name, version});
    }
    System.out.println("Downloading dependencies");
    for (String[] pod : chosen) System.out.println("Installing " + pod[0] + " (" + pod[1] + ")");
    System.out.println("Generating Pods project");
    System.out.println("Integrating client project");
    System.out.println("Pod installation complete! There " + (chosen.size() == 1 ? "is 1 dependency" : "are " + chosen.size() + " dependencies")
                       + " from the Podfile and " + chosen.size() + " total pod" + (chosen.size() == 1 ? "" : "s") + " installed.");
    return 0;
  }

  /** A version meets a requirement (`~> 1.2` allows 1.2 up to below 2.0; `~> 1.2.3` up to below 1.3). */
  static boolean meets(String version, String requirement) {
    Matcher m = Pattern.compile("^\\s*(~>|>=|<=|>|<|=)?\\s*(\\S+)\\s*$").matcher(requirement);
    if (!m.matches()) return false;
    String op = m.group(1) == null ? "=" : m.group(1);
    String wanted = m.group(2);
    int c = compareVersions(version, wanted);
    switch (op) {
      case "~>": {
        if (c < 0) return false;
        String[] parts = wanted.split("\\.");
        if (parts.length == 1) return true;
        String[] bound = new String[parts.length - 1];
        System.arraycopy(parts, 0, bound, 0, bound.length);
        bound[bound.length - 1] = String.valueOf(Long.parseLong(bound[bound.length - 1]) + 1);
        return compareVersions(version, String.join(".", bound)) < 0;
      }
      case ">=": return c >= 0;
      case "<=": return c <= 0;
      case ">": return c > 0;
      case "<": return c < 0;
      default: return c == 0;
    }
  }
}
