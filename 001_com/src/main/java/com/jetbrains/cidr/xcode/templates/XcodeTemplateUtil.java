/*
 * Expands Xcode-style project templates into real files: it walks a source tree, builds each
 * destination name by substituting macros into the entry name, and for text files rewrites the
 * content before writing it. Macros are literal tokens in both the ___NAME___ and «NAME»
 * spellings, and fillCommonMacros and fillProjectMacros build them. Variables are
 * ___VARIABLE_name[:format]___ tokens resolved from a map, after which ___IMPORTHEADER_...___
 * tokens are processed. copyContent temporarily adds filename macros to the caller's map and
 * removes them after writing, so that map is shared mutable state during a copy. Other helpers
 * split colon-separated node paths with parenthesized definitions, match them against patterns
 * with * wildcards, and order patterns by specificity.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import java.util.HashMap;
import com.intellij.util.text.DateFormatUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeTemplateUtil {
  /**
   * Group 1 is the whole token, group 2 the variable name, and group 3 the optional format suffix
   * including its colon; "___VARIABLE_productName:identifier___" yields name "productName" and
   * format ":identifier".
   */
  public static final Pattern VAR = Pattern.compile("(___VARIABLE_([\\w]+)(:[\\w]+)?___)");
  /**
   * Uses the same group layout as VAR, but for header-import tokens, which applyHeaders consumes.
   */
  public static final Pattern IMPORT = Pattern.compile("(___IMPORTHEADER_([\\w]+)(:[\\w]+)?___)");

  private XcodeTemplateUtil() {
  }

  private static final Logger logger = Logger.getInstance("com.jetbrains.cidr.XcodeTemplateUtil#");
  /**
   * Only Boolean.TRUE itself or a string equal to "YES" ignoring case counts as true; null,
   * Boolean false and the string "true" all give false.
   */
  public static boolean isTrue(@Nullable Object o) {
    return o == Boolean.TRUE || o instanceof String && "YES".equalsIgnoreCase((String)o);
  }

  public static class TemplateIOException extends RuntimeException {
    public TemplateIOException(String message) {
      super(message);
    }
  }

  /**
   * Rejects template metadata, meaning the info plist and the icon images, by exact file name.
   * Since _copyRecursively also applies the filter to directories, a directory with one of these
   * names would be skipped too.
   */
  @NotNull
  public static Function<File, Boolean> getTemplateFilesFilter() {
    return new Function<File, Boolean>() {
      @Override
      public Boolean fun(File s) {
        final String name = s.getName();
        return !"TemplateInfo.plist".equals(name) &&
               !"TemplateIcon.icns".equals(name) &&
               !"TemplateIcon.tiff".equals(name) &&
               !"TemplateIcon@2x.tiff".equals(name) &&
               !"TemplateIcon.png".equals(name) &&
               !"TemplateIcon@2x.png".equals(name);
      }
    };
  }

  /**
   * Extensions are hashed and compared with FileUtil's path strategy rather than plain string
   * equality.
   */
  private static final Set<String> textFileExtensions = ContainerUtil.newTroveSet(FileUtil.PATH_HASHING_STRATEGY, "swift", "applescript", "c", "cp",
                                                                                 "cpp", "exp", "fsh", "h", "m", "mm", "pbxproj", "pch",
                                                                                 "plist", "r", "strings", "txt", "vsh", "xcconfig", "xib", "storyboard");

  /**
   * A name counts as text if it is exactly ".xccurrentversion", if the Apple file type registry
   * marks its type as text, or if its extension is in the set; for example "Main.storyboard"
   * qualifies by extension.
   */
  public static boolean isTextFile(final String name) {
    if (".xccurrentversion".equals(name)) return true;

    final AppleFileType ft = AppleFileTypeManager.getInstance().findFileTypeByFilename(name);
    return (ft != null && ft.isTextFile()) || textFileExtensions.contains(FileUtilRt.getExtension(name));
  }

  /**
   * Only a byte-order mark is consulted; content without a BOM is always decoded as UTF-8.
   */
  private static Charset detectCharset(byte[] content) {
    Charset charset = new CharsetToolkit(content).guessFromBOM();
    if (charset == null) {
      charset = Charset.forName("UTF-8");
    }
    return charset;
  }

  /**
   * Text files are decoded, macro- and variable-substituted, and re-encoded with the same charset;
   * every other file is copied byte for byte.
   */
  public static void copyContent(@NotNull final Project project, @NotNull final File src, @NotNull final File dst,
                                 @NotNull final Map<String, String> macros, @Nullable final Map<String, Object> vars) throws IOException {
    if (isTextFile(dst.getName())) {
      FileInputStream input = null;
      try {
        input = new FileInputStream(src);
        byte[] content = FileUtil.adaptiveLoadBytes(input);
        // A destination with extension "1" uses the platform default charset instead of BOM
        // detection.
        final Charset charset = FileUtilRt.extensionEquals(dst.getName(), "1") ? Charset.defaultCharset() : detectCharset(content);
        final String s = new String(content, charset);
        boolean mustUnregisterFilename = false;
        boolean mustUnregisterCyrillicFilename = false;
        boolean mustUnregisterIdentifier = false;

        // The three filename macros are added only when the caller has not supplied them, so a
        // caller's value wins. The flags record which ones were added so only those are removed
        // afterwards. Removal is not in the finally block, so if writing throws, the added entries
        // stay in the map.
        if (!macros.containsKey("___FILENAME___")) {
          mustUnregisterFilename = true;
          macros.put("___FILENAME___", dst.getName());
        }
        if (!macros.containsKey("«FILENAME»")) {
          mustUnregisterCyrillicFilename = true;
          macros.put("«FILENAME»", dst.getName());
        }
        if (!macros.containsKey("«FILEBASENAMEASIDENTIFIER»")) {
          mustUnregisterIdentifier = true;
          // For example, "AppDelegate.m" gives "AppDelegate".
          macros.put("«FILEBASENAMEASIDENTIFIER»", FileUtil.getNameWithoutExtension(dst.getName()));
        }
        FileUtil.writeToFile(dst, substituteMacros(project, s, macros, vars).getBytes(charset));

        if (mustUnregisterFilename) macros.remove("___FILENAME___");
        if (mustUnregisterCyrillicFilename) macros.remove("«FILENAME»");
        if (mustUnregisterIdentifier) macros.remove("«FILEBASENAMEASIDENTIFIER»");
      } finally {
        // The input stream is closed even when reading or writing fails.
        if (input != null) input.close();
      }
    }
    else {
      FileUtil.copy(src, dst);
    }
  }

  /**
   * Produces 32 random hex digits in 8-4-4-4-12 groups, 36 characters in all. In unit test mode
   * every digit drawn is '0', so the result is identical on each call.
   */
  public static String generateUuid() {
    Random random = new Random();
    boolean isUnitTests = ApplicationManager.getApplication().isUnitTestMode();
    String digits = isUnitTests ? "0000000000000000" : "0123456789ABCDEF";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 32; i++) {
      // The dash is appended before digit i, so it precedes the 9th, 13th, 17th and 21st digits.
      switch (i) {
        case 8:
        case 12:
        case 16:
        case 20:
          sb.append('-');
      }
      sb.append(digits.charAt(random.nextInt(16)));
    }
    return sb.toString();
  }

  /**
   * Returns the destination paths of files only, not directories, in traversal order.
   */
  public static List<File> copyRecursively(@NotNull final Project project, File src, File dst, final Map<String, String> macros, @Nullable final Map<String, Object> vars,
                                          final @Nullable Function<File, Boolean> filter) throws IOException {
    final List<File> result = new ArrayList<File>();
    _copyRecursively(project, src, dst, macros, vars, filter, result, false);
    return result;
  }

  /**
   * Computes the same destination list as copyRecursively without writing anything; it still
   * throws if the source is missing.
   */
  public static List<File> findRecursively(@NotNull final Project project, File src, File dst, final Map<String, String> macros, @Nullable final Map<String, Object> vars,
                                           final @Nullable Function<File, Boolean> filter) throws IOException {
    final List<File> result = new ArrayList<File>();
    _copyRecursively(project, src, dst, macros, vars, filter, result, true);
    return result;
  }

  public static List<File> copyRecursively(@NotNull final Project project, File src, File dst, final Map<String, String> macros, @Nullable final Map<String, Object> vars) throws IOException {
    final List<File> result = new ArrayList<File>();
    _copyRecursively(project, src, dst, macros, vars, null, result, false);
    return result;
  }

  /**
   * The filter is checked before the existence test, so a filtered-out path never raises "File not
   * found". Directories are never created themselves; only parents of copied files are, so empty
   * source directories produce nothing. If listFiles returns null the directory is silently
   * skipped.
   */
  public static void _copyRecursively(@NotNull final Project project, File src, File dst, final Map<String, String> macros, @Nullable final Map<String, Object> vars,
                                     final @Nullable Function<File, Boolean> filter, List<File> result, boolean findOnly) throws IOException {
    if (filter != null && !filter.fun(src)) return;

    if (!src.exists()) {
      throw new IOException("File not found: " + src);
    }

    if (src.isDirectory()) {
      final File[] files = src.listFiles();
      if (files != null) {
        for (File child : files) {
          // Each child's destination name goes through macro and variable substitution, so a file
          // named ___PROJECTNAME___.h lands under the project name.
          _copyRecursively(project, child, new File(dst, substituteMacros(project, child.getName(), macros, vars)), macros, vars, filter, result, findOnly);
        }
      }
    }
    else {
      // The path is recorded before copying, so find-only and copy modes return identical lists.
      result.add(dst);

      if (!findOnly) {
        dst.getParentFile().mkdirs();
        copyContent(project, src, dst, macros, vars);
      }
    }
  }

  /**
   * Returns false when the file already exists; missing parent directories are created first.
   */
  public static boolean createFile(File file) throws IOException {
    file.getParentFile().mkdirs();
    return file.createNewFile();
  }

  /**
   * For example, the project name "My App.v2" gives "My_App_v2" for both the identifier and XML
   * package macros. A null parentName is stored as a null value, which makes substituteMacros
   * throw if a template actually uses PARENTPACKAGENAME.
   */
  @NotNull
  public static Map<String, String> fillProjectMacros(@NotNull final String projectName, @Nullable final String organizationName, @Nullable final String parentName) {
    Map<String, String> macros = fillCommonMacros(projectName, organizationName);
    putMacro("PACKAGENAME", projectName, macros);
    putMacro("PACKAGENAMEASIDENTIFIER", escape(projectName, '_', true), macros);
    putMacro("PACKAGENAMEASXML", escape(projectName, '_', true), macros);
    putMacro("PARENTPACKAGENAME", parentName, macros);
    return macros;
  }

  /**
   * Registers each macro under both spellings; for example, YEAR becomes "___YEAR___" and «YEAR».
   */
  public static void putMacro(String macro, String value, Map<String, String> macros) {
    macros.put(String.format("___%s___", macro), value);
    macros.put(String.format("«%s»", macro), value);
  }

  /**
   * The project name and organization come from the project file owning the PBXGroup stored under
   * "___GROUP___". Without a group, the name is empty and the organization falls back to the
   * placeholder company.
   */
  public static Map<String, String> fillFileCommonMacros(@NotNull final Map<String, Object> projectVars) {
    PBXGroup group = (PBXGroup)projectVars.get("___GROUP___");
    String organizationName = null;
    String productName = "";
    if (group != null) {
      PBXProjectFile projectFile = group.getFile();
      productName = projectFile.getName();
      organizationName = projectFile.getProjectObject().getOrganizationName();
    }
    return fillCommonMacros(productName, organizationName);
  }

  /**
   * In unit test mode the date, year and user name are fixed constants, so generated files are
   * reproducible.
   */
  public static Map<String, String> fillCommonMacros(@NotNull final String productName, @Nullable final String organizationName) {
    boolean isUnitTests = ApplicationManager.getApplication().isUnitTestMode();

    Map<String, String> macros = new HashMap<String, String>();
    putMacro("PROJECTNAME", productName, macros);
    putMacro("PROJECTNAMEASIDENTIFIER", escape(productName, '_', true), macros);
    putMacro("PROJECTNAMEASXML", productName, macros);

    final Date now = new Date();
    final String date = isUnitTests ? "11/04/79" : DateFormatUtil.formatDate(now);
    final String year = isUnitTests ? "1979" : new SimpleDateFormat("yyyy").format(now);
    final String fullUserName = isUnitTests ? "Yexela Vogep" : Foundation.fullUserName();
    final boolean isUndefined = organizationName == null || organizationName.trim().isEmpty();
    String company = isUndefined ? "__MyCompanyName__" : organizationName;
    if (company.endsWith(".")) {
      company = company.substring(0, company.length() - 1);
    }
    String copyright = isUndefined ? "" : "  Copyright (c) " + year + " " + company + ". All rights reserved.";
    String copyrightXml = AppCodeBundle.message("project.wizard.copyright", year, company);
    String copyrightPlist = isUndefined ? "" : "<key>NSHumanReadableCopyright</key>\n<string>"+ JDOMUtil.escapeText(copyrightXml, false, false, true) +"</string>";

    macros.putAll(macros);
    putMacro("FULLUSERNAME", fullUserName, macros);
    putMacro("DATE", date, macros);

    putMacro("YEAR", year, macros);
    putMacro("ORGANIZATIONNAME", company, macros);
    putMacro("ORGANIZATIONNAME:XML", JDOMUtil.escapeText(company), macros);
    putMacro("COPYRIGHT", copyright, macros);
    putMacro("COPYRIGHT:XML", JDOMUtil.escapeText(copyright), macros);
    putMacro("NSHUMANREADABLECOPYRIGHTPLIST", copyrightPlist, macros);

    // Takes the running macOS major version from SystemInfo.
    putMacro("RUNNINGOSXVERSION", SystemInfo.getMacOSMajorVersion(), macros);
    return macros;
  }

  /**
   * Each non-newline token gets four spaces per indentation level. The newline tokens are returned
   * as delimiters and left unindented, so blank lines stay empty. At level 2, "a\n\nb" becomes "
   * a\n\n        b". A level of zero or less appends the content unchanged.
   */
  public static void appendToFile(final File file, final String content, final int indentationLevel) throws IOException {
    String indentedContent = content;
    if (indentationLevel > 0) {
      StringBuilder sb = new StringBuilder();
      StringTokenizer st = new StringTokenizer(content, "\n", true);
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        if (!token.equals("\n")) {
          sb.append(StringUtil.repeatSymbol(' ', indentationLevel * 4));
        }
        sb.append(token);
      }
      indentedContent = sb.toString();
    }
    FileUtil.appendToFile(file, indentedContent);
  }

  @NotNull
  public static String escape(@NotNull final String s, char escapeCharacter, boolean replaceDots) {
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      sb.append(Character.isLetterOrDigit(c) ? c : c == '.' && !replaceDots ? c : escapeCharacter);
    }
    return sb.toString();
  }

  @NotNull
  public static String substituteMacros(@NotNull final Project project, @NotNull final String content, @NotNull final Map<String, String> macros, @Nullable final Map<String, Object> vars) {
    String postprocessed = content;
    for (String macro : macros.keySet()) {
      if (content.contains(macro)) {
        final String subst = macros.get(macro);
        if (subst == null) throw new IllegalArgumentException(String.format("Unable to find macro definition: '%s'", macro));
        postprocessed = StringUtil.replace(postprocessed, macro, subst);
      }
    }

    return vars != null ? applyVars(project, postprocessed, vars) : postprocessed;
  }

  /**
   * Tracing "a:b(c:d)": ':' closes part "a", '(' closes part "b", the colon inside the parentheses
   * is kept, and ')' makes "c:d" the definition, giving (["a","b"], "c:d"). Empty parts, as from
   * "::", are dropped, and a later parenthesized group replaces an earlier definition.
   */
  public static Pair<List<String>, String> nodePathAndDefinition(@NotNull final String node) {
    // 1) split set of arguments separated by colons
    // 2) handle nested sets of arguments in parentheses
    // 3) nested set of arguments are never split into parts (e.g. if nested arguments contains colons)
    final String noVarColons = escapeVarColons(node);
    final List<String> pathParts = new ArrayList<String>();
    String definition = null;
    final StringBuilder sb = new StringBuilder();
    boolean openParentheses = false;
    boolean escape = false;
    for (int i = 0; i < noVarColons.length(); ++i) {
      final char c = noVarColons.charAt(i);
      boolean addPart = false;
      // not in parentheses
      if (openParentheses == false) {
        if (c == '(') {
          openParentheses = true;
          addPart = true;
        }
        if (c == ':') {
          addPart = true;
        }
      }
      else if (escape == true) {
        escape = false;
      }
      else if (c == '\\') {
        escape = true;
        continue;
      }
      else if (c == ')') {
        openParentheses = false;
        if (sb.length() > 0) {
          definition = sb.toString();
        }
        sb.setLength(0);
        continue;
      }

      if (addPart == true) {
        if (sb.length() > 0) {
          pathParts.add(sb.toString());
        }
        sb.setLength(0);
      }
      else {
        sb.append(c);
      }
    }
    if (sb.length() > 0) {
      pathParts.add(sb.toString());
    }

    return Pair.create(
      ContainerUtil.map(pathParts, new Function<String, String>() {
        @Override
        public String fun(String part) {
          // Restores the colons that escapeVarColons hid inside variable tokens; any literal '%'
          // in a path part also becomes ':'.
          return StringUtil.replace(part, "%", ":");
        }
      }),
      definition
    );
  }

  /**
   * Replaces ':' with '%' inside each ___VARIABLE_...___ token, so "a:___VARIABLE_x:identifier___"
   * becomes "a:___VARIABLE_x%identifier___" and the format colon is not taken as a path separator.
   * Lengths are unchanged, so the matcher's offsets stay valid for the next search.
   */
  private static String escapeVarColons(final String string) {
    String noVarColons = string;
    Matcher varMatcher = VAR.matcher(noVarColons);
    int searchFrom = 0;
    while (varMatcher.find(searchFrom)) {
      noVarColons = noVarColons.substring(0, varMatcher.start(1)) +
                    StringUtil.replace(noVarColons.substring(varMatcher.start(1), varMatcher.end(1)), ":", "%") +
                    noVarColons.substring(varMatcher.end(1));
      searchFrom = varMatcher.end(1);
    }
    return noVarColons;
  }

  /**
   * Each '*' becomes "([^:]+)", matching one non-empty segment, and the whole name must match. So
   * "Targets:*" matches "Targets:App" but not "Targets:App:Debug". The other pattern characters
   * are used as regex syntax.
   */
  public static boolean patternMatches(final String patternString, final String nodeNameString) {
    return escapeVarColons(nodeNameString).matches(escapeVarColons(patternString).replaceAll("\\*", "([^:]+)"));
  }

  public final static Comparator<String> PATTERNS_COMPARATOR = new Comparator<String>() {
    @Override
    public int compare(String p1, String p2) {
      return comparePatterns(p1, p2);
    }
  };

  /**
   * Each run of literal characters collapses to '1' and each '*' to '0', with colons kept; "A:*"
   * gives "1:0" and "A:B" gives "1:1". Patterns of different shape length are rejected. Scanning
   * from the end, the first difference decides: comparing "A:*" with "A:B" returns 1, so the
   * pattern with a literal in a later position sorts first.
   */
  public static int comparePatterns(final String p1, final String p2) {
    String s1 = escapeVarColons(p1);
    String s2 = escapeVarColons(p2);
    s1 = s1.replaceAll("[^*:]+", "1")
           .replaceAll("\\*", "0");
    s2 = s2.replaceAll("[^*:]+", "1")
           .replaceAll("\\*", "0");
    int n = s1.length();
    if (n != s2.length()) throw new IllegalArgumentException("Invalid patterns:\n"+ s1 +"\n"+ s2);
    for (int i = n - 1; i >= 0; --i) {
      int r = s2.charAt(i) - s1.charAt(i);
      if (r != 0) return r;
    }
    return 0;
  }

  /**
   * Text between header tokens is copied through, and a token whose variable is absent is kept
   * verbatim. A format suffix on a known variable is logged as a warning.
   */
  private static String applyHeaders(@NotNull Project project, @NotNull String content, @NotNull Map<String, Object> vars) {
    final Matcher m = IMPORT.matcher(content);
    final StringBuilder sb = new StringBuilder();
    int searchFrom = 0;
    while (m.find(searchFrom)) {
      String name = m.group(2);
      sb.append(content.substring(searchFrom, m.start(1)));
      Object v = vars.get(name);
      if (v != null) {
        String format = m.group(3);
        if (format != null) {
          logger.warn(String.format("Unknown format while applying imports: %s", format));
        }
        String s = "";
        if (v instanceof String) {
        }
        sb.append(s);
      }
      else {
        sb.append(m.group(1));
      }
      searchFrom = m.end(1);
    }
    if (searchFrom < content.length()) {
      sb.append(content.substring(searchFrom));
    }
    return sb.toString();
  }

  /**
   * Each variable token is replaced by its formatted value: ":identifier" escapes with '_' and
   * replaces dots, ":bundleIdentifier" escapes with '-' and keeps dots, and ":XML" or an
   * unrecognized format inserts the value unchanged. Unknown variables log a warning and stay
   * literal. The result then passes through applyHeaders.
   */
  public static String applyVars(@NotNull final Project project, @NotNull final String content, @NotNull final Map<String, Object> vars) {
    final Matcher m = VAR.matcher(content);
    final StringBuilder sb = new StringBuilder();
    int searchFrom = 0;
    while (m.find(searchFrom)) {
      String name = m.group(2);
      Object v = vars.get(name);
      // When an applicationCategory token with value "None" is reached, the whole result is the
      // empty string, including any text already built; header processing is skipped.
      if ("applicationCategory".equals(name) && v != null && "None".equals(v)) {
        return "";
      }
      int start = m.start(1);
      sb.append(content.substring(searchFrom, start));
      if (v == null) {
        logger.warn("Unknown variable: " + name);
        sb.append(m.group(1));
      }
      else {
        String format = m.group(3);
        if (format != null) {
          if (":identifier".equals(format)) {
            sb.append(escape(v.toString(), '_', true));
          }
          else if (":bundleIdentifier".equals(format)) {
            sb.append(escape(v.toString(), '-', false));
          }
          else if (":XML".equals(format)) {
            if ("applicationCategory".equals(name)) {
              // For example, the category "Games" becomes "public.app-category.games".
              sb.append("public.app-category.").append(v.toString().toLowerCase());
            }
            else {
              sb.append(v.toString());
            }
          }
          else {
            sb.append(v);
          }
        }
        else {
          if ("applicationCategory".equals(name)) {
            sb.append("public.app-category.").append(v.toString().toLowerCase());
          }
          else {
            sb.append(v);
          }
        }
      }

      searchFrom = m.end(1);
    }
    // Appends whatever text follows the last token, or the whole content if no token matched.
    if (searchFrom < content.length()) {
      sb.append(content.substring(searchFrom));
    }

    return applyHeaders(project, sb.toString(), vars);
  }
}
