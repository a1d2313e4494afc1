package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;

import gnu.trove.THashSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("StringEquality")
public class BuildSetting {
  /**
   * Matches $(NAME), ${NAME}, $[NAME] and bare $NAME. The function returns the first non-null
   * group, so "${SRCROOT}" gives "SRCROOT" from group 2.
   */
  public static final Pair<Pattern, NullableFunction<Matcher, String>> VARIABLE_PATTERN = new Pair<Pattern, NullableFunction<Matcher, String>>(
    Pattern.compile("\\$\\((\\w+)\\)|\\$\\{(\\w+)\\}|\\$\\[(\\w+)\\]|\\$(\\w+)"),
    new NullableFunction<Matcher, String>() {
      @Override
      public String fun(Matcher matcher) {
        String variableName = null;
        for (int i = 1; i <= matcher.groupCount() && variableName == null; i++) {
          variableName = matcher.group(i);
        }
        return variableName;
      }
    });

  /**
   * Tested as a trailing suffix: toPathAndRecursiveFlag strips it from the end of a path token.
   */
  public static final String RECURSIVE_PREFIX = "/**";

  /**
   * appendUnresolvedValue grows settings listed here as one space-joined string instead of turning
   * them into a list.
   */
  private static final Set<String> singleValueSettings = new THashSet<String>(Arrays.asList("USER_HEADER_SEARCH_PATHS"));

  @NotNull
  private final String settingName;

  @NotNull
  private final BuildSettingsResolver valueResolver;

  /**
   * Relative paths are resolved against this directory; when it is null they resolve to null.
   */
  @Nullable
  private final String basePath;

  public BuildSetting(@NotNull String settingName, @NotNull BuildSettingsResolver valueResolver, @Nullable String basePath) {
    this.settingName = settingName;
    this.valueResolver = valueResolver;
    this.basePath = basePath;
  }

  /////////////////
  // Getters
  /////////////////

  @NotNull
  public String getName() {
    return settingName;
  }

  @Nullable
  public String getString() {
    return getString(new ResolvingContext());
  }

  @Nullable
  String getString(@NotNull ResolvingContext resolvingContext) {
    // The name is registered on the context before the raw value is read and resolved, and
    // released afterwards; the same context is passed into the resolver.
    resolvingContext.startResolving(settingName);
    final String result = valueResolver.resolveValue(settingName, getUnresolvedStringIn(resolvingContext), resolvingContext);
    resolvingContext.finishResolving(settingName);
    return result;
  }

  @Nullable
  public Boolean getBoolean() {
    // TRUE only for the exact resolved string "YES"; null or "yes" give FALSE, so null is never
    // returned.
    return "YES".equals(getString());
  }

  @Nullable
  public String getAbsolutePath() {
    return getAbsolutePath(basePath);
  }

  @Nullable
  public String getAbsolutePath(@Nullable String basePath) {
    final File file = getAbsoluteFile(basePath);
    return file == null ? null : file.getPath();
  }

  @Nullable
  public File getAbsoluteFile() {
    return getAbsoluteFile(basePath);
  }

  @Nullable
  public File getAbsoluteFile(@Nullable String basePath) {
    // Resolved with a PATH context; all double quotes are then removed before the file is built.
    final String stringValue = getString(new ResolvingContext(ResolvingContext.ResolveKind.PATH));
    return resolveFile(stripQuotes(stringValue), basePath);
  }

  @Nullable
  private static File resolveFile(@Nullable String stringValue, @Nullable String basePath) {
    // Empty or blank values give null. With basePath "/proj": "~/lib" becomes the home directory
    // plus "/lib", "/opt/x" is returned as is and "lib" becomes "/proj/lib". With a null basePath,
    // "lib" gives null.
    if (stringValue == null || StringUtil.isEmptyOrSpaces(stringValue)) {
      return null;
    }
    if (stringValue.startsWith("~")) {
      return new File(SystemProperties.getUserHome(), stringValue.substring(1));
    }
    final File file = new File(stringValue);
    if (file.isAbsolute()) {
      return file;
    }
    return basePath == null ? null : new File(basePath, stringValue).getAbsoluteFile();
  }

  @Nullable
  private static String stripQuotes(@Nullable String value) {
    // Removes every double quote, not only the surrounding ones; single quotes stay.
    return value == null ? null : value.replaceAll("\"", "");
  }

  @NotNull
  public List<String> getStringList() {
    return getStringList(new ResolvingContext());
  }

  @NotNull
  List<String> getStringList(@NotNull ResolvingContext resolvingContext) {
    final String value = getString(resolvingContext);
    // The resolved string is split into tokens, so quote characters stay inside them; a null value
    // gives an empty list.
    final List<String> result = value == null ? Collections.<String>emptyList() : splitString(value);
    return result;
  }

  @NotNull
  public List<PathListEntry> getPathList() {
    final List<String> values = getStringList(new ResolvingContext(ResolvingContext.ResolveKind.PATH));
    final List<PathListEntry> result = new ArrayList<PathListEntry>(values.size());
    for (String value : values) {
      final String stripped = stripQuotes(value);
      if (stripped == null) {
        continue;
      }
      final Pair<String, Boolean> pathAndRecursiveFlag = toPathAndRecursiveFlag(stripped);
      final File file = resolveFile(pathAndRecursiveFlag.first, basePath);
      if (file == null) {
        continue;
      }
      result.add(new PathListEntry(value, file, pathAndRecursiveFlag.second));
    }
    final List<PathListEntry> pathList = Collections.unmodifiableList(result);
    return pathList;
  }

  @NotNull
  public List<UnresolvedPathListEntry> getUnresolvedPathList() {
    final List<String> unresolvedList = getUnresolvedStringList();
    final List<UnresolvedPathListEntry> result = new ArrayList<UnresolvedPathListEntry>(unresolvedList.size());
    for (String value : unresolvedList) {
      // Raw tokens are kept as they are: no variable resolution, quote stripping or file lookup,
      // and none are dropped.
      final Pair<String, Boolean> pathAndRecursiveFlag = toPathAndRecursiveFlag(value);
      result.add(new UnresolvedPathListEntry(pathAndRecursiveFlag.first, pathAndRecursiveFlag.second));
    }
    final List<UnresolvedPathListEntry> unresolvedPathList = Collections.unmodifiableList(result);
    return unresolvedPathList;
  }

  @NotNull
  public static Pair<String, Boolean> toPathAndRecursiveFlag(@NotNull String value) {
    final boolean recursive = value.endsWith(RECURSIVE_PREFIX);
    if (recursive) {
      value = value.substring(0, value.length() - RECURSIVE_PREFIX.length());
    }
    final Pair<String, Boolean> pair = Pair.create(value, recursive);
    return pair;
  }

  @Nullable
  public AppleSdk getSdk() {
    return AppleSdkManager.getInstance().findSdkBySettingValue(getString());
  }

  @NotNull
  public LinkedHashSet<ArchitectureValue> getArchitectures() {
    final LinkedHashSet<ArchitectureValue> result = new LinkedHashSet<ArchitectureValue>();
    for (final String architecture : getStringList()) {
      // The LinkedHashSet keeps first-seen order and drops repeats by id, so "i386 x86_64 i386"
      // gives [i386, x86_64].
      result.add(new ArchitectureValue(architecture));
    }
    return result;
  }

  public boolean isDefinedIn(@Nullable BuildSettingValuesProvider valuesProvider) {
    // Compares by reference; when no value is found the source is null, so a null provider
    // matches.
    return getUnresolvedValueSource() == valuesProvider;
  }

  @Nullable
  public BuildSettingValuesProvider getUnresolvedValueSource() {
    final ResolvingContext resolvingContext = new ResolvingContext();
    resolvingContext.startGettingValue(settingName);
    // Asks the resolver directly and so ignores any local override.
    final BuildSettingValueWithSource result = valueResolver.getUnresolvedValueWithSource(settingName, resolvingContext);
    resolvingContext.finishGettingValue(settingName);
    return result == null ? null : result.source;
  }

  @Nullable
  public Object getUnresolvedValue() {
    return resolveUnresolvedValue(new ResolvingContext());
  }

  @Nullable
  private Object resolveUnresolvedValue(final ResolvingContext resolvingContext) {
    return readUnresolvedValue(resolvingContext, /*ignoreOverride*/false);
  }

  @Nullable
  private Object readUnresolvedValue(ResolvingContext resolvingContext, boolean ignoreOverride) {
    resolvingContext.startGettingValue(settingName);
    final Object result;
    // The volatile field is read once, so the null check and get use the same Ref.
    final Ref<Object> overridden = this.overriddenValue;
    // A non-null Ref replaces the resolver's value even when it holds null; only a null field
    // falls through to the resolver.
    if (ignoreOverride || overridden == null) {
      final BuildSettingValueWithSource valueWithSource = valueResolver.getUnresolvedValueWithSource(settingName, resolvingContext);
      result = valueWithSource == null ? null : valueWithSource.value;
    }
    else {
      result = overridden.get();
    }
    resolvingContext.finishGettingValue(settingName);
    return result;
  }

  @Nullable
  public String getUnresolvedString() {
    return getUnresolvedStringIn(new ResolvingContext());
  }

  @Nullable
  private String getUnresolvedStringIn(@NotNull ResolvingContext resolvingContext) {
    final Object value = resolveUnresolvedValue(resolvingContext);
    return joinValue(value);
  }

  @NotNull
  public List<String> getUnresolvedStringList() {
    final Object result = resolveUnresolvedValue(new ResolvingContext());
    List<String> list = convertToList(result);
    return list;
  }

  /////////////////
  // Setters
  /////////////////

  private volatile @Nullable Ref<Object> overriddenValue = null;

  public boolean isModified() {
    final Ref<Object> overridden = this.overriddenValue;
    if (overridden == null) {
      return false;
    }
    // The original is read ignoring the override. Both sides are brought to list form when either
    // is a List, so an original "a b" and an override ["a", "b"] count as unmodified.
    final Object originalValue = readUnresolvedValue(new ResolvingContext(), /*ignoreOverride*/true);
    Object newValue = overridden.get();

    if (originalValue instanceof List) {
      newValue = convertToList(newValue);
    } else if (newValue instanceof List) {
      return !Comparing.equal(newValue, convertToList(originalValue));
    }
    return !Comparing.equal(newValue, originalValue);
  }

  public void reset() {
    // Dropping the Ref sends reads back to the resolver; setUnresolvedValue(null) instead
    // overrides with null.
    this.overriddenValue = null;
  }

  public void setUnresolvedValue(@Nullable Object value) {
    this.overriddenValue = new Ref<Object>(value);
  }

  public void setUnresolvedString(@Nullable String value) {
    setUnresolvedValue(value);
  }

  public void appendUnresolvedStringList(@Nullable String list) {
    appendUnresolvedValue(quoteIfNeeded(list, false));
  }

  public void appendUnresolvedPathList(@Nullable String list, boolean isRecursive) {
    String value = quoteIfNeeded(list, true);
    if (value != null && isRecursive) {
      value += RECURSIVE_PREFIX;
    }
    appendUnresolvedValue(value);
  }

  @Nullable
  private static String quoteIfNeeded(@Nullable final String value, boolean isPath) {
    // Blank input gives null, which appendUnresolvedValue ignores.
    if (value == null || StringUtil.isEmptyOrSpaces(value)) {
      return null;
    }
    // Wraps values containing whitespace, and for paths also values containing a variable
    // reference, escaping inner quotes. A value that already starts and ends with a double quote
    // is left alone. The path "$(SRCROOT)/inc" becomes "\"$(SRCROOT)/inc\"".
    if (StringUtil.containsWhitespaces(value) || isPath && VARIABLE_PATTERN.first.matcher(value).find()) {
      if (!value.startsWith("\"") || !value.endsWith("\"")) {
        return '"' + StringUtil.escapeQuotes(value) + '"';
      }
    }
    return value;
  }

  private void appendUnresolvedValue(@Nullable String newValue) {
    if (newValue == null) return;
    // Reads through any override, so repeated appends build on one another.
    final Object existingValue = getUnresolvedValue();
    if (existingValue == null) {
      setUnresolvedValue(newValue);
    }
    else if (existingValue instanceof List) {
      // Copies the existing list so the stored value is never changed in place.
      final List<String> list = new ArrayList<String>((List<String>)existingValue);
      list.add(newValue);
      setUnresolvedValue(list);
    }
    else if (existingValue instanceof String) {
      final List<String> list = splitString((String)existingValue);
      // A single-token string becomes a two-element list built from the split token, with
      // backslashes removed. Strings with several or zero tokens, and settings in
      // singleValueSettings, are extended with a space instead; "" plus "x" gives "x".
      if (list.size() == 1 && !isUserHeaderSearchPath()) {
        final ArrayList<String> arrayList = new ArrayList<String>(list);
        arrayList.add(newValue);
        setUnresolvedValue(arrayList);
      }
      else {
        setUnresolvedValue(((String)existingValue + ' ' + newValue).trim());
      }
    }
    else {
      // Any other value type is joined through its toString.
      setUnresolvedValue((existingValue + " " + newValue).trim());
    }
  }

  private boolean isUserHeaderSearchPath() {
    return singleValueSettings.contains(settingName);
  }

  /////////////////////
  // Utility methods
  ////////////////////

  @NotNull
  private static List<String> convertToList(@Nullable Object value) {
    List<String> result;
    // null gives an empty list, a List an unmodifiable view of that same list, a String its tokens
    // and any other object a one-element list of its toString.
    if (value == null) {
      result = Collections.emptyList();
      return result;
    }
    if (value instanceof List) {
      result = Collections.unmodifiableList((List<String>)value);
      return result;
    }
    if (value instanceof String) {
      result = Collections.unmodifiableList(splitString((String)value));
      return result;
    }
    result = Collections.singletonList(value.toString());
    return result;
  }

  @NotNull
  private static List<String> splitString(@NotNull String string) {
    final List<String> result = new ArrayList<String>();
    final StringBuilder current = new StringBuilder();
    boolean quoted = false;
    boolean escape = false;
    // Only a plain space outside quotes separates tokens, runs of spaces give no empty tokens, and
    // tabs don't split. A backslash is dropped and the next character taken literally, so it
    // neither splits nor toggles quoting. Single and double quotes toggle one shared flag and are
    // kept. a "b c" d\ e gives [a, "b c", d e]. A trailing backslash is dropped.
    for (int i = 0; i < string.length(); i++) {
      final char c = string.charAt(i);
      if (!escape) {
        if (c == ' ' && !quoted) {
          if (current.length() > 0) {
            result.add(current.toString());
            current.setLength(0);
          }
          continue;
        }
        if (c == '\\') {
          escape = true;
          continue;
        }
        if ((c == '"' || c == '\'')) {
          quoted = !quoted;
        }
      }
      else {
        escape = false;
      }
      current.append(c);
    }
    if (current.length() > 0) {
      result.add(current.toString());
    }
    return result;
  }

  private static String joinValue(@Nullable Object valueToJoin) {
    // Collections are joined with single spaces, recursing into nested elements; null gives null
    // and anything else gives its toString.
    if (valueToJoin instanceof Collection) {
      return StringUtil.join((Collection<?>)valueToJoin, new Function<Object, String>() {
        @Override
        public String fun(Object o) {
          return joinValue(o);
        }
      }, " ");
    }
    else {
      return valueToJoin == null ? null : valueToJoin.toString();
    }
  }

  @Override
  public String toString() {
    // Shows the raw value, including any override.
    return settingName + "=" + getUnresolvedString();
  }
}
