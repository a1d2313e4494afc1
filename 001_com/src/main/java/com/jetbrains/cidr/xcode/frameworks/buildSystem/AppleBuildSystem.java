/*
 * Builds one build-system description from its plist: identifier, display name, an optional
 * BasedOn reference, a setting specification for each entry of Options or Properties, and optional
 * descriptions from a .strings file. Every lookup checks this build system's own data first and
 * then asks the base build system, which the provider resolves on each call. Own entries therefore
 * shadow inherited ones of the same name. Declared setting values are the non-null defaults of the
 * specifications, layered over the base through a provider whose base is the same build system.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.intellij.util.NullableFunction;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.lang.OCLog;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleBuildSystem implements BuildSettingValuesProvider {
  @NotNull  private final AppleBuildSystemProvider provider;
  @Nullable private final String domain;

  @NotNull  private final String identifier;
  @NotNull  private final String displayName;
  @Nullable private final String baseBuildSystemRef;

  /**
   * Maps each setting name to its specification in plist order and is unmodifiable after
   * construction.
   */
  @NotNull private final Map<String, BuildSettingSpecification> specifications;
  @NotNull private final BuildSettingValuesProvider settingValuesProvider;

  @Nullable private final BuildSettingDescriptions settingDescriptions;

  /**
   * Ids of well-known build systems, used to look them up by type through the provider.
   */
  public enum Type {
    CORE("com.apple.build-system.core"),
    NATIVE("com.apple.build-system.native"),
    STANDARD_SETTINGS("com.apple.buildsettings.standard");

    @NotNull
    private final String id;

    Type(@NotNull String id) {
      this.id = id;
    }

    @NotNull
    public String getId() {
      return id;
    }
  }

  public AppleBuildSystem(
    @NotNull File buildSystemPlistFile,
    @NotNull Plist plist,
    @NotNull AppleBuildSystemProvider provider,
    @Nullable final NullableFunction<String, List<Object>> pathListProvider)
  {
    this(buildSystemPlistFile, plist, provider, pathListProvider, null);
  }

  /** A build system of a spec domain ("default", or a platform's name such as "iphoneos"). */
  public AppleBuildSystem(
    @NotNull File buildSystemPlistFile,
    @NotNull Plist plist,
    @NotNull AppleBuildSystemProvider provider,
    @Nullable final NullableFunction<String, List<Object>> pathListProvider,
    @Nullable String domain)
  {
    this.provider = provider;
    this.domain = domain;

    identifier = plist.getNotNullString("Identifier");
    displayName = plist.getNotNullString("Name");
    baseBuildSystemRef = plist.getString("BasedOn");

    // Properties is read only when the Options lookup returns null, so an empty Options list
    // yields no settings.
    List<Dictionary> specs = plist.getAttributeList("Options", Dictionary.class, null);
    if (specs == null) {
      specs = plist.getAttributeList("Properties", Dictionary.class, Collections.emptyList());
    }

    // LinkedHashMap keeps plist order; a repeated name replaces the earlier specification but
    // keeps the first one's position.
    Map<String, BuildSettingSpecification> result = new LinkedHashMap<>();
    for (Dictionary each : specs) {
      readSetting(buildSystemPlistFile, each, result, pathListProvider);
    }
    specifications = Collections.unmodifiableMap(result);

    settingValuesProvider = new BuildSettingValuesProviderWithBase() {
      @Override
      protected BuildSettingValuesProvider getBase() {
        return getBaseBuildSystem();
      }

      @NotNull
      @Override
      protected Dictionary getSettings() {
        // Rebuilt on every call; settings without a DefaultValue are left out rather than stored
        // as null.
        Dictionary result = new Dictionary();
        for (Map.Entry<String, BuildSettingSpecification> each : specifications.entrySet()) {
          Object defaultValue = each.getValue().getDefaultValue();
          if (defaultValue != null) {
            result.put(each.getKey(), defaultValue);
          }
        }
        return result;
      }
    };

    // descriptions are looked up next to the plist file, then in its English.lproj folder
    settingDescriptions = loadDescriptions(
      new File(buildSystemPlistFile.getParent(), displayName + ".strings"),
      new File(buildSystemPlistFile.getParent(), "English.lproj/" + displayName + ".strings"));
  }

  @Nullable
  private static BuildSettingDescriptions loadDescriptions(File... files) {
    for (File each : files) {
      if (each.exists() && !each.isDirectory()) {
        try {
          return new BuildSettingDescriptions(each);
        }
        catch (IOException e) {
          OCLog.LOG.warn("Cannot read build settings layout file: " + each, e);
        }
      }
    }
    return null;
  }

  /**
   * Adds one specification keyed by the option's Name; an option without a Name is skipped with a
   * debug log.
   */
  private static void readSetting(@NotNull File file,
                                  @NotNull Dictionary each,
                                  @NotNull Map<String, BuildSettingSpecification> result,
                                  @Nullable final NullableFunction<String, List<Object>> pathListProvider) {
    final String name = each.getString("Name");
    final String typeName = each.getString("Type");
    final String uiType = each.getString("UIType");
    final String category = each.getString("Category");
    final Object defaultValue = each.getAttribute("DefaultValue", null);

    if (name == null) {
      OCLog.LOG.debug("Cannot read build option's name in file: " + file + ":\n" + each);
      return;
    }

    BuildSettingSpecification specification;
    // Enumeration or enum, in any letter case, makes an enum setting. Its values come from
    // pathListProvider for this name when that gives non-null, otherwise from the option's Values
    // list, otherwise an empty list.
    if ("Enumeration".equalsIgnoreCase(typeName) || "enum".equalsIgnoreCase(typeName)) {
      List<Object> values = null;

      if (pathListProvider != null) {
        values = pathListProvider.fun(name);
      }

      if (values == null) {
        values = each.getAttributeList("Values", Object.class, Collections.emptyList());
      }

      specification = new EnumBuildSettingSpecification(name, values, uiType, category, defaultValue);
    }
    else {
      BuildSettingSpecification.Type type;
      // Type names are matched ignoring case, so "bool" or "BOOLEAN" give BOOLEAN. A missing type,
      // CompilerVersion, CodeSignIdentity and any unknown name all become STRING, the unknown one
      // with a warning.
      if (typeName == null || "String".equalsIgnoreCase(typeName)) {
        type = BuildSettingSpecification.Type.STRING;
      }
      else if ("Boolean".equalsIgnoreCase(typeName) || "bool".equalsIgnoreCase(typeName)) {
        type = BuildSettingSpecification.Type.BOOLEAN;
      }
      else if ("StringList".equalsIgnoreCase(typeName)) {
        type = BuildSettingSpecification.Type.STRING_LIST;
      }
      else if ("Path".equalsIgnoreCase(typeName)) {
        type = BuildSettingSpecification.Type.PATH;
      }
      else if ("PathList".equalsIgnoreCase(typeName)) {
        type = BuildSettingSpecification.Type.PATH_LIST;
      }
      else if ("CompilerVersion".equalsIgnoreCase(typeName) || "CodeSignIdentity".equalsIgnoreCase(typeName)) {
        type = BuildSettingSpecification.Type.STRING;
      }
      else {
        OCLog.LOG.warn("unknown build setting type in file " + file + ":\n" + each);
        type = BuildSettingSpecification.Type.STRING;
      }
      specification = new BuildSettingSpecification(type, name, uiType, category, defaultValue);
    }
    result.put(name, specification);
  }

  @NotNull
  public String getId() {
    return identifier;
  }

  @NotNull
  public String getName() {
    return displayName;
  }

  @Nullable
  public AppleBuildSystem getBaseBuildSystem() {
    // Resolved through the provider on each call; null when there is no BasedOn or the reference
    // does not resolve.
    return baseBuildSystemRef == null ? null : provider.findBuildSystemByRef(baseBuildSystemRef);
  }

  @Nullable
  public String getBaseBuildSystemRef() {
    return baseBuildSystemRef;
  }

  @NotNull
  public Set<String> getBuildSettings() {
    // Without a base, the own key set is returned as it is; with a base, own and inherited names
    // are merged into a HashSet, so plist order is lost.
    Set<String> result = specifications.keySet();

    AppleBuildSystem base = getBaseBuildSystem();
    if (base != null) {
      result = new HashSet<>(result);
      result.addAll(base.getBuildSettings());
    }
    return Collections.unmodifiableSet(result);
  }

  @Nullable
  public BuildSettingSpecification getSpecification(@Nullable String name) {
    if (name == null) {
      return null;
    }

    // A setting declared here hides the base's specification of the same name.
    BuildSettingSpecification result = specifications.get(name);
    if (result == null) {
      AppleBuildSystem base = getBaseBuildSystem();
      result = base == null ? null : base.getSpecification(name);
    }
    return result;
  }

  @Nullable
  public BuildSettingDescription getDescription(@Nullable String settingName) {
    if (settingName == null) {
      return null;
    }

    // A null result here falls through to the base, whether there is no .strings file or just no
    // entry for the name.
    BuildSettingDescription result = settingDescriptions == null ? null : settingDescriptions.getDescription(settingName);
    if (result == null) {
      AppleBuildSystem base = getBaseBuildSystem();
      result = base == null ? null : base.getDescription(settingName);
    }
    return result;
  }

  @Nullable
  public String getCategoryDescription(@Nullable String category) {
    if (category == null) return null;
    // Falls through to the base in the same way as setting descriptions, keyed by category.
    String result = settingDescriptions == null ? null : settingDescriptions.getCategoryDescription(category);
    if (result == null) {
      AppleBuildSystem base = getBaseBuildSystem();
      result = base == null ? null : base.getCategoryDescription(category);
    }
    return result;
  }

  @NotNull
  @Override
  public Dictionary getDeclaredBuildSettingValues() {
    // Delegates to the anonymous provider built in the constructor, whose base is
    // getBaseBuildSystem.
    return settingValuesProvider.getDeclaredBuildSettingValues();
  }

  /** The spec domain the build system was read for; null when read without one. */
  @Nullable
  public String getDomain() {
    return domain;
  }

  @Override
  public String toString() {
    return "Build System: " + identifier + (baseBuildSystemRef != null ? " Based on: " + baseBuildSystemRef : "");
  }
}
