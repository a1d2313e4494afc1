package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.XCConfigParser;
import com.jetbrains.cidr.xcode.XcodeBase;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves build settings the way Xcode does for one target and configuration. Levels, from the lowest: built-in
 * values (names, folders), the installation's built-in settings and its core build system's defaults (from its
 * specs, through {@link AppleSdkManager}), the platform's
 * and the SDK's DefaultProperties, the project configuration's xcconfig, the project configuration, the target
 * configuration's xcconfig, the target configuration. A level's value may use {@code $(inherited)} (the value of the
 * levels below) and {@code $(VAR)}, {@code ${VAR}}, {@code $VAR} (the resolved value of another setting, with
 * operators such as {@code :lower}, {@code :upper}, {@code :identifier}, {@code :rfc1034identifier}, {@code :base},
 * {@code :dir}, {@code :file}, {@code :suffix}, {@code :default=X}). Conditional assignments
 * {@code NAME[sdk=iphoneos*][arch=arm64][config=Debug]} win over the plain one of their level when every condition
 * matches.
 */
public class BuildSettingsResolver implements BuildSettingsProvider {
  private static final Pattern CONDITION = Pattern.compile("\\[([A-Za-z_]+)=([^\\]]*)]");
  private static final Pattern MACRO = Pattern.compile("\\$(?:\\(([^()]*(?:\\([^()]*\\)[^()]*)*)\\)|\\{([^{}]*)}|([A-Za-z_][A-Za-z0-9_]*))");

  /** One level: its name (for showing where a value comes from) and its declared values. */
  public static final class Level {
    @NotNull public final String name;
    @NotNull public final Map<String, ?> values;

    public Level(@NotNull String name, @NotNull Map<String, ?> values) {
      this.name = name;
      this.values = values;
    }
  }

  @NotNull private final List<Level> myLevels;
  @NotNull private final Map<String, String> myConditions;
  @Nullable private final String myBasePath;
  @Nullable private PBXProjectFile myProjectFile;
  @NotNull private final Map<String, String> myCache = new HashMap<>();
  @NotNull private final Set<String> myResolving = new HashSet<>();
  @NotNull private final ResolvingContext myContext = new ResolvingContext();

  /**
   * @param levels lowest first
   * @param conditions the values conditional settings are matched against: {@code sdk}, {@code arch}, {@code config},
   *                   {@code variant}
   */
  public BuildSettingsResolver(@NotNull List<Level> levels, @NotNull Map<String, String> conditions, @Nullable String basePath) {
    myLevels = levels;
    myConditions = conditions;
    myBasePath = basePath;
  }

  /** For resolvers that supply their levels, conditions and base folder by overriding the getters. */
  protected BuildSettingsResolver() {
    this(Collections.emptyList(), Collections.emptyMap(), null);
  }

  /** The project file whose settings these are; null for a resolver made from bare levels. */
  @Nullable
  protected PBXProjectFile getProjectFile() {
    return myProjectFile;
  }

  @Nullable
  public com.intellij.openapi.project.Project getProject() {
    PBXProjectFile file = getProjectFile();
    return file == null ? null : file.getProject();
  }

  @NotNull
  public Map<String, String> getConditions() {
    return Collections.unmodifiableMap(myConditions);
  }

  @Nullable
  public String getBasePath() {
    return myBasePath;
  }

  /** Settings that override every level (e.g. another CONFIGURATION); none by default. */
  @NotNull
  protected Map<String, Object> getAdditionalConfigurationSettings() {
    return Collections.emptyMap();
  }

  /**
   * The value of a setting from the text a level declares for it: the macros expanded. Subclasses may adjust the
   * result; {@code context} tells which settings are being resolved around this one.
   */
  @NotNull
  public String doResolveValue(@Nullable String variable, @NotNull String value, @NotNull ResolvingContext context) {
    return expand(value, variable == null ? "" : variable, context.currentLevel());
  }

  /** The text with its macros expanded against the settings (e.g. a path from a build file's settings). */
  @NotNull
  public String resolveText(@NotNull String text) {
    return expand(text, "", getLevels().size() - 1);
  }

  /** A path with its macros expanded, made absolute against the base folder when it is relative. */
  @NotNull
  public String resolvePath(@NotNull String path) {
    String resolved = resolveText(path);
    String base = getBasePath();
    if (base == null || new java.io.File(resolved).isAbsolute()) return resolved;
    return new java.io.File(base, resolved).getPath();
  }

  /** The resolver of a target's configuration, or of the project's one for a null target. */
  @NotNull
  public static BuildSettingsResolver create(@NotNull PBXProjectFile file, @Nullable PBXTarget target, @NotNull String configurationName) {
    return create(file, target, configurationName, null);
  }

  @NotNull
  public static BuildSettingsResolver create(@NotNull PBXProjectFile file,
                                             @Nullable PBXTarget target,
                                             @NotNull String configurationName,
                                             @Nullable String arch) {
    return create(file, target, configurationName, arch, null);
  }

  /** The resolver for the given architecture and SDK; a null SDK means the one SDKROOT names. */
  @NotNull
  public static BuildSettingsResolver create(@NotNull PBXProjectFile file,
                                             @Nullable PBXTarget target,
                                             @NotNull String configurationName,
                                             @Nullable String arch,
                                             @Nullable AppleSdk overriddenSdk) {
    String projectDir = file.getProjectDirPath();
    XCBuildConfiguration projectConfiguration = file.getProjectObject().getBuildConfigurationList().findConfiguration(configurationName);
    XCBuildConfiguration targetConfiguration = target == null ? null : target.findBuildConfiguration(configurationName);

    Map<String, String> builtIns = new LinkedHashMap<>();
    builtIns.put("PROJECT_NAME", file.getName());
    builtIns.put("PROJECT_FILE_PATH", file.getXcodeProjFile().getPath());
    builtIns.put("PROJECT_DIR", projectDir);
    builtIns.put("SRCROOT", projectDir);
    builtIns.put("SOURCE_ROOT", projectDir);
    builtIns.put("CONFIGURATION", configurationName);
    builtIns.put("ACTION", "build");
    if (target != null) {
      builtIns.put("TARGET_NAME", target.getName());
      builtIns.put("PRODUCT_TYPE", String.valueOf(target.getProductTypeName()));
    }
    XcodeBase xcode = XcodeBase.getInstance();
    builtIns.put("DEVELOPER_DIR", xcode.getSubFilePath(""));
    builtIns.put("XCODE_VERSION_ACTUAL", xcode.getVersionString());

    Dictionary buildSystemDefaults = new Dictionary(AppleSdkManager.getInstance().getDeclaredBuildSettingValues());
    buildSystemDefaults.putAll(readBuildSystemDefaults());

    List<Level> configLevels = new ArrayList<>();
    if (projectConfiguration != null) {
      configLevels.add(new Level("project xcconfig", xcconfigValues(file, projectConfiguration)));
      configLevels.add(new Level("project", projectConfiguration.getBuildSettings()));
    }
    if (targetConfiguration != null) {
      configLevels.add(new Level("target xcconfig", xcconfigValues(file, targetConfiguration)));
      configLevels.add(new Level("target", targetConfiguration.getBuildSettings()));
    }

    Map<String, String> conditions = new HashMap<>();
    conditions.put("config", configurationName);
    conditions.put("variant", "normal");

    // The SDK comes from SDKROOT as the configurations set it; its defaults then join below them.
    List<Level> probeLevels = new ArrayList<>();
    probeLevels.add(new Level("built-in", builtIns));
    probeLevels.add(new Level("defaults", buildSystemDefaults));
    probeLevels.addAll(configLevels);
    String sdkRoot = new BuildSettingsResolver(probeLevels, conditions, projectDir).getBuildSetting("SDKROOT").getString();
    AppleSdk sdk = overriddenSdk != null ? overriddenSdk : AppleSdkManager.getInstance().findSdkBySettingValue(sdkRoot);

    List<Level> levels = new ArrayList<>();
    if (sdk != null) {
      builtIns.put("SDK_NAME", sdk.getName());
      builtIns.put("SDK_DIR", sdk.getHomePath());
      builtIns.put("SDK_VERSION", sdk.getVersionString());
      builtIns.put("PLATFORM_NAME", sdk.getPlatformName());
      builtIns.put("PLATFORM_DIR", sdk.getPlatformDir().getPath());
      builtIns.put("SDK_VERSION_MAJOR", sdk.getVersionString().split("\\.")[0]);
      builtIns.put("EFFECTIVE_PLATFORM_NAME", sdk.isMacOS() ? "" : "-" + sdk.getPlatformName());
      conditions.put("sdk", sdk.getName());
    }
    levels.add(new Level("built-in", builtIns));
    levels.add(new Level("defaults", buildSystemDefaults));
    if (sdk != null) {
      levels.add(new Level("platform", sdk.getPlatformDefaultProperties()));
      levels.add(new Level("sdk", sdk.getDefaultProperties()));
    }
    levels.addAll(configLevels);

    BuildSettingsResolver probe = new BuildSettingsResolver(levels, conditions, projectDir);
    String currentArch = arch;
    if (currentArch == null) {
      List<String> archs = probe.getBuildSetting("ARCHS").getStringList();
      currentArch = archs.isEmpty() ? "arm64" : archs.get(0);
    }
    conditions.put("arch", currentArch);
    builtIns.put("CURRENT_ARCH", currentArch);
    builtIns.put("arch", currentArch);
    // $(SDKROOT) stands for the SDK's folder, whatever name the configurations gave
    if (sdk != null) levels.add(new Level("sdk root", Collections.singletonMap("SDKROOT", sdk.getHomePath())));
    BuildSettingsResolver result = new BuildSettingsResolver(levels, conditions, projectDir);
    result.myProjectFile = file;
    return result;
  }

  @NotNull
  private static Dictionary xcconfigValues(@NotNull PBXProjectFile file, @NotNull XCBuildConfiguration configuration) {
    return XCConfigParser.parseFile(file, configuration.getXCConfigFile());
  }

  /** The defaults of the core build system the installation's specs declare. */
  @NotNull
  private static Dictionary readBuildSystemDefaults() {
    AppleBuildSystem core = AppleSdkManager.getInstance().findBuildSystem(AppleBuildSystem.Type.CORE);
    return core == null ? new Dictionary() : core.getDeclaredBuildSettingValues();
  }

  @NotNull
  public List<Level> getLevels() {
    return Collections.unmodifiableList(myLevels);
  }

  /** Every setting some level declares (plain names, conditions dropped), sorted. */
  @NotNull
  public SortedSet<String> getSettingNames() {
    SortedSet<String> result = new TreeSet<>();
    for (Level level : getLevels()) {
      for (String key : level.values.keySet()) result.add(baseName(key));
    }
    return result;
  }

  @NotNull
  @Override
  public BuildSetting getBuildSetting(@NotNull String settingName) {
    // the unresolved value is the text of the highest level that declares the setting ("sdk root" only stands for $(SDKROOT))
    List<Level> levels = getLevels();
    for (int i = levels.size() - 1; i >= 0; i--) {
      Object raw = "sdk root".equals(levels.get(i).name) ? null : findRaw(levels.get(i).values, settingName);
      if (raw != null) return new BuildSetting(settingName, resolve(settingName), getBasePath(), raw, levels.get(i).values);
    }
    return new BuildSetting(settingName, resolve(settingName), getBasePath(), null, null);
  }

  /** The setting's value with all levels applied; null when no level declares it. */
  @Nullable
  public String resolve(@NotNull String settingName) {
    if (myContext.currentLevel() < 0 && myCache.containsKey(settingName)) return myCache.get(settingName);
    Object additional = getAdditionalConfigurationSettings().get(settingName);
    String value = additional != null ? resolveValue(settingName, toText(additional), getLevels().size() - 1)
                                      : resolveAt(settingName, getLevels().size() - 1);
    // a value resolved inside another one may depend on it (doResolveValue sees the context): only outermost values are kept
    if (myContext.currentLevel() < 0) myCache.put(settingName, value);
    return value;
  }

  /** The name of the highest level that declares the setting. */
  @Nullable
  public String getSourceLevel(@NotNull String settingName) {
    List<Level> levels = getLevels();
    for (int i = levels.size() - 1; i >= 0; i--) {
      if (findRaw(levels.get(i).values, settingName) != null) return levels.get(i).name;
    }
    return null;
  }

  @Nullable
  private String resolveAt(@NotNull String settingName, int topLevel) {
    for (int i = topLevel; i >= 0; i--) {
      Object raw = findRaw(getLevels().get(i).values, settingName);
      if (raw == null) continue;
      return resolveValue(settingName, toText(raw), i);
    }
    return null;
  }

  @NotNull
  private String resolveValue(@NotNull String settingName, @NotNull String text, int level) {
    String key = settingName + "@" + level;
    if (!myResolving.add(key)) return "";  // a setting that refers to itself ends here
    myContext.push(settingName, level);
    try {
      return doResolveValue(settingName, text, myContext);
    }
    finally {
      myContext.pop();
      myResolving.remove(key);
    }
  }

  /** The value a level declares for a setting: the most specific matching conditional one, else the plain one. */
  @Nullable
  private Object findRaw(@NotNull Map<String, ?> values, @NotNull String settingName) {
    Object plain = values.get(settingName);
    Object best = null;
    int bestConditions = 0;
    for (Map.Entry<String, ?> entry : values.entrySet()) {
      String key = entry.getKey();
      if (key.length() <= settingName.length() || !key.startsWith(settingName) || key.charAt(settingName.length()) != '[') continue;
      int count = matchConditions(key.substring(settingName.length()));
      if (count > 0 && count >= bestConditions) {
        best = entry.getValue();
        bestConditions = count;
      }
    }
    return best != null ? best : plain;
  }

  /** The number of conditions when all match; 0 when one does not or the text is no condition list. */
  private int matchConditions(@NotNull String conditionText) {
    Matcher m = CONDITION.matcher(conditionText);
    int count = 0;
    int end = 0;
    while (m.find()) {
      if (m.start() != end) return 0;
      end = m.end();
      String actual = getConditions().get(m.group(1));
      if (actual == null || !globMatches(m.group(2).trim(), actual)) return 0;
      count++;
    }
    return end == conditionText.length() ? count : 0;
  }

  private static boolean globMatches(@NotNull String pattern, @NotNull String text) {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      if (c == '*') regex.append(".*");
      else if (c == '?') regex.append('.');
      else regex.append(Pattern.quote(String.valueOf(c)));
    }
    return text.matches(regex.toString());
  }

  @NotNull
  private static String baseName(@NotNull String key) {
    int bracket = key.indexOf('[');
    return bracket < 0 ? key : key.substring(0, bracket);
  }

  @NotNull
  private static String toText(@NotNull Object raw) {
    if (raw instanceof List) {
      StringBuilder sb = new StringBuilder();
      for (Object each : (List<?>)raw) {
        if (sb.length() > 0) sb.append(' ');
        String s = String.valueOf(each);
        sb.append(s.contains(" ") && !s.startsWith("\"") && !s.startsWith("$(inherited)") ? "\"" + s + "\"" : s);
      }
      return sb.toString();
    }
    return String.valueOf(raw);
  }

  @NotNull
  private String expand(@NotNull String value, @NotNull String settingName, int level) {
    if (value.indexOf('$') < 0) return value;
    Matcher m = MACRO.matcher(value);
    StringBuilder sb = new StringBuilder();
    int last = 0;
    while (m.find()) {
      sb.append(value, last, m.start());
      String body = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
      sb.append(expandMacro(body, settingName, level));
      last = m.end();
    }
    sb.append(value.substring(last));
    return sb.toString().trim();
  }

  @NotNull
  private String expandMacro(@NotNull String body, @NotNull String settingName, int level) {
    // the name itself may hold macros, e.g. $(PRODUCT_NAME_$(CONFIGURATION))
    String[] parts = splitOperators(expand(body, settingName, level));
    String name = parts[0];
    String value;
    if ("inherited".equals(name)) {
      value = level > 0 ? resolveAt(settingName, level - 1) : null;
    }
    else if (name.equals(settingName)) {
      // $(SELF) inside SELF means the value below, as $(inherited) does
      value = level > 0 ? resolveAt(settingName, level - 1) : null;
    }
    else {
      value = resolve(name);
    }
    if (value == null) value = "";
    for (int i = 1; i < parts.length; i++) value = applyOperator(parts[i], value);
    return value;
  }

  @NotNull
  private static String[] splitOperators(@NotNull String body) {
    String[] parts = body.split(":", -1);
    for (int i = 1; i < parts.length; i++) {
      if (parts[i].startsWith("default=")) {
        // the default value runs to the end and may itself contain colons
        String[] result = Arrays.copyOf(parts, i + 1);
        result[i] = String.join(":", Arrays.asList(parts).subList(i, parts.length));
        return result;
      }
    }
    return parts;
  }

  @NotNull
  private static String applyOperator(@NotNull String operator, @NotNull String value) {
    if (operator.startsWith("default=")) return value.isEmpty() ? operator.substring("default=".length()) : value;
    switch (operator) {
      case "lower": return value.toLowerCase(Locale.ROOT);
      case "upper": return value.toUpperCase(Locale.ROOT);
      case "identifier":
      case "c99extidentifier": {
        String id = value.replaceAll("[^A-Za-z0-9_]", "_");
        return !id.isEmpty() && Character.isDigit(id.charAt(0)) ? "_" + id : id;
      }
      case "rfc1034identifier": return value.replaceAll("[^A-Za-z0-9.-]", "-");
      case "base": {
        String file = new File(value).getName();
        int dot = file.lastIndexOf('.');
        return dot <= 0 ? file : file.substring(0, dot);
      }
      case "file": return new File(value).getName();
      case "dir": {
        String parent = new File(value).getParent();
        return parent == null ? "" : parent + "/";
      }
      case "suffix": {
        String file = new File(value).getName();
        int dot = file.lastIndexOf('.');
        return dot < 0 ? "" : file.substring(dot);
      }
      case "standardizepath": return new File(value).toPath().normalize().toString();
      case "quote": return value.contains(" ") ? "\"" + value + "\"" : value;
      default: return value;
    }
  }
}
