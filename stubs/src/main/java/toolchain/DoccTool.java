// Stand-in for the native tool: `docc convert` of the stand-in Swift toolchain (stubs/toolchain/usr/bin/docc runs this
// class). It reads the symbol graphs (*.symbols.json) of --additional-symbol-graph-dir and the documentation catalog
// given as its argument (a `.docc` folder: the `.md` file titled ``Module`` gives the module's abstract, every other
// `.md` file is an article), and writes the archive at --output-path: metadata.json (display name, bundle identifier),
// index.html (with the --hosting-base-path), a render page per module, symbol and article under data/documentation
// (title, kind, abstract: the doc comment's first paragraph, the rest as discussion, declaration, topics: the members
// grouped by kind) and, with --index, the navigator index index/index.json (the pages' tree); then it prints where
// the archive was written. A symbol graph folder that is missing, or one without symbol graphs and no catalog, is an error.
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

public final class DoccTool {
  public static void main(String[] args) throws IOException {
    if (args.length == 0 || !args[0].equals("convert")) fail("docc (stand-in): only convert is answered");
    Map<String, String> options = new LinkedHashMap<>();
    String catalog = null;
    boolean index = false;
    for (int i = 1; i < args.length; i++) {
      if (args[i].equals("--index")) index = true;
      else if (args[i].startsWith("--") && i + 1 < args.length) options.put(args[i], args[++i]);
      else catalog = args[i];
    }
    Path dir = Paths.get("").toAbsolutePath();
    String graphs = options.get("--additional-symbol-graph-dir");
    List<Path> graphFiles = new ArrayList<>();
    if (graphs != null) {
      Path graphDir = dir.resolve(graphs);
      if (!Files.isDirectory(graphDir)) fail("error: The symbol graph directory '" + graphDir + "' doesn't exist.");
      try (Stream<Path> files = Files.list(graphDir)) {
        graphFiles = files.filter(f -> f.getFileName().toString().endsWith(".symbols.json")).sorted().toList();
      }
    }
    Path catalogDir = catalog == null ? null : dir.resolve(catalog);
    if (graphFiles.isEmpty() && (catalogDir == null || !Files.isDirectory(catalogDir))) {
      fail("error: No symbol graph files or documentation catalog were found.");
    }
    String displayName = options.getOrDefault("--fallback-display-name", "Documentation");
    String bundleId = options.getOrDefault("--fallback-bundle-identifier", displayName);
    Path out = dir.resolve(options.getOrDefault("--output-path", displayName + ".doccarchive"));
    if (Files.isDirectory(out)) {
      try (Stream<Path> paths = Files.walk(out)) {
        for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
      }
    }
    Files.createDirectories(out);

    // the pages: url path (lower case, "/documentation/module/type/member") -> page
    Map<String, Page> pages = new LinkedHashMap<>();
    Page root = null;
    for (Path file : graphFiles) {
      Map<?, ?> graph = (Map<?, ?>)new Json(Files.readString(file)).value();
      String module = (String)((Map<?, ?>)graph.get("module")).get("name");
      root = pages.computeIfAbsent("/documentation/" + module.toLowerCase(), p -> new Page(p, module, "module", "module", null));
      for (Object s : (List<?>)graph.get("symbols")) {
        Map<?, ?> symbol = (Map<?, ?>)s;
        List<?> path = (List<?>)symbol.get("pathComponents");
        String url = root.url + "/" + String.join("/", path.stream().map(c -> ((String)c).toLowerCase()).toList());
        Map<?, ?> kind = (Map<?, ?>)symbol.get("kind");
        String declaration = (String)((Map<?, ?>)((List<?>)symbol.get("declarationFragments")).get(0)).get("spelling");
        Page page = new Page(url, (String)((Map<?, ?>)symbol.get("names")).get("title"),
                             ((String)kind.get("identifier")).replaceFirst("^swift\\.", ""), (String)kind.get("displayName"), declaration);
        Object docComment = symbol.get("docComment");
        if (docComment != null) {
          for (Object line : (List<?>)((Map<?, ?>)docComment).get("lines")) page.text.add((String)((Map<?, ?>)line).get("text"));
        }
        pages.put(url, page);
      }
    }
    if (root == null) root = pages.computeIfAbsent("/documentation/" + displayName.toLowerCase(), p -> new Page(p, displayName, "module", "module", null));
    if (catalogDir != null && Files.isDirectory(catalogDir)) {
      List<Path> articles;
      try (Stream<Path> files = Files.walk(catalogDir)) {
        articles = files.filter(f -> f.getFileName().toString().endsWith(".md")).sorted().toList();
      }
      for (Path article : articles) {
        List<String> lines = Files.readAllLines(article);
        String title = lines.stream().filter(l -> l.startsWith("# ")).findFirst().map(l -> l.substring(2).trim()).orElse(null);
        List<String> text = lines.stream().dropWhile(l -> !l.startsWith("# ")).skip(1).toList();
        if (title == null) {
          System.err.println("warning: " + article + ": an article needs a level-1 heading as its title; it is left out");
        }
        else if (title.equals("``" + root.title + "``")) {
          root.text.clear();
          root.text.addAll(text);
        }
        else {
          String name = article.getFileName().toString().replaceFirst("\\.md$", "");
          Page page = new Page(root.url + "/" + name.toLowerCase(), title, "article", "Article", null);
          page.text.addAll(text);
          pages.put(page.url, page);
        }
      }
    }
    for (Page page : pages.values()) {
      String parent = page.url.substring(0, page.url.lastIndexOf('/'));
      if (page != root && pages.containsKey(parent)) pages.get(parent).children.add(page);
    }
    for (Page page : pages.values()) {
      Path file = out.resolve("data" + page.url + ".json");
      Files.createDirectories(file.getParent());
      Files.writeString(file, SwiftPackageTool.json(page.render(bundleId, root)));
    }
    Map<String, Object> metadata = new LinkedHashMap<>();
    metadata.put("bundleDisplayName", displayName);
    metadata.put("bundleIdentifier", bundleId);
    Files.writeString(out.resolve("metadata.json"), SwiftPackageTool.json(metadata));
    String base = "/" + options.getOrDefault("--hosting-base-path", "").replaceAll("^/+|/+$", "");
    Files.writeString(out.resolve("index.html"),
                      "<!doctype html><html lang=\"en-US\"><head><meta charset=\"utf-8\"><title>" + displayName + "</title>" +
                      "<script>var baseUrl = \"" + (base.equals("/") ? "/" : base + "/") + "\"</script></head><body></body></html>\n");
    if (index) {
      Files.createDirectories(out.resolve("index"));
      Map<String, Object> navigator = new LinkedHashMap<>();
      navigator.put("interfaceLanguages", Map.of("swift", List.of(root.node())));
      Files.writeString(out.resolve("index/index.json"), SwiftPackageTool.json(navigator));
    }
    System.out.println("Generated documentation archive at:");
    System.out.println("  " + out);
  }

  private static void fail(String message) {
    System.err.println(message);
    System.exit(1);
  }

  /** A page of the archive: a module, a symbol or an article, with its text (abstract, then discussion) and children. */
  private static final class Page {
    final String url, title, kind, displayName, declaration;
    final List<String> text = new ArrayList<>();
    final List<Page> children = new ArrayList<>();

    Page(String url, String title, String kind, String displayName, String declaration) {
      this.url = url;
      this.title = title;
      this.kind = kind;
      this.displayName = displayName;
      this.declaration = declaration;
    }

    /** The text's paragraphs (runs of non-blank lines, joined by spaces). */
    List<String> paragraphs() {
      List<String> result = new ArrayList<>();
      StringBuilder current = new StringBuilder();
      for (String line : text) {
        if (line.isBlank()) {
          if (current.length() > 0) result.add(current.toString());
          current.setLength(0);
        }
        else current.append(current.length() > 0 ? " " : "").append(line.trim());
      }
      if (current.length() > 0) result.add(current.toString());
      return result;
    }

    Map<String, Object> render(String bundleId, Page root) {
      Map<String, Object> page = new LinkedHashMap<>();
      page.put("kind", kind.equals("article") ? "article" : "symbol");
      page.put("identifier", Map.of("url", "doc://" + bundleId + url, "interfaceLanguage", "swift"));
      Map<String, Object> metadata = new LinkedHashMap<>();
      metadata.put("title", title);
      metadata.put("role", kind.equals("module") ? "collection" : kind.equals("article") ? "article" : "symbol");
      metadata.put("roleHeading", displayName.equals("module") ? "Framework" : displayName);
      if (!kind.equals("article")) metadata.put("symbolKind", kind);
      metadata.put("modules", List.of(Map.of("name", root.title)));
      page.put("metadata", metadata);
      List<String> paragraphs = paragraphs();
      if (!paragraphs.isEmpty()) page.put("abstract", List.of(Map.of("type", "text", "text", paragraphs.get(0))));
      List<Object> sections = new ArrayList<>();
      if (declaration != null) {
        sections.add(Map.of("kind", "declarations", "declarations", List.of(Map.of("tokens", List.of(Map.of("kind", "text", "text", declaration))))));
      }
      if (paragraphs.size() > 1) {
        List<Object> content = new ArrayList<>();
        for (String p : paragraphs.subList(1, paragraphs.size())) content.add(Map.of("type", "paragraph", "inlineContent", List.of(Map.of("type", "text", "text", p))));
        sections.add(Map.of("kind", "content", "content", content));
      }
      page.put("primaryContentSections", sections);
      Map<String, List<String>> topics = new LinkedHashMap<>();
      for (Page child : children) {
        String group = child.kind.equals("article") ? "Articles" : child.displayName.endsWith("s") ? child.displayName : child.displayName + "s";
        topics.computeIfAbsent(group, g -> new ArrayList<>()).add("doc://" + bundleId + child.url);
      }
      List<Object> sectionsOfTopics = new ArrayList<>();
      topics.forEach((group, ids) -> sectionsOfTopics.add(Map.of("title", group, "identifiers", ids)));
      page.put("topicSections", sectionsOfTopics);
      return page;
    }

    Map<String, Object> node() {
      Map<String, Object> node = new LinkedHashMap<>();
      node.put("title", title);
      node.put("path", url);
      node.put("type", kind);
      if (!children.isEmpty()) node.put("children", children.stream().map(Page::node).toList());
      return node;
    }
  }

  /** Reads JSON text: objects as maps, arrays as lists, strings, numbers (as text), true/false/null. */
  private static final class Json {
    private final String s;
    private int i;

    Json(String s) {
      this.s = s;
    }

    Object value() {
      while (Character.isWhitespace(s.charAt(i))) i++;
      char c = s.charAt(i);
      if (c == '{') {
        Map<String, Object> map = new LinkedHashMap<>();
        i++;
        while (true) {
          while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',') i++;
          if (s.charAt(i) == '}') { i++; return map; }
          String key = (String)value();
          while (s.charAt(i) != ':') i++;
          i++;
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
        i++;
        while (s.charAt(i) != '"') {
          char ch = s.charAt(i++);
          if (ch == '\\') {
            char e = s.charAt(i++);
            if (e == 'u') { out.append((char)Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            else out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
          }
          else out.append(ch);
        }
        i++;
        return out.toString();
      }
      int start = i;
      while (i < s.length() && ",}] \n\t\r".indexOf(s.charAt(i)) < 0) i++;
      String word = s.substring(start, i);
      return word.equals("null") ? null : word;
    }
  }
}
