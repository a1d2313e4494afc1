/*
 * Looks up Xcode build setting values across an ordered chain of value providers and expands the
 * variable references inside them. Subclasses supply the project file, target, configuration, SDK,
 * architectures and platform. The constructor wraps the per-provider spec tables, the condition
 * selectors and two per-name caches in cached values. A lookup walks the providers from highest to
 * lowest priority and collects every entry for the name, including conditional variants. It picks
 * one entry, and records its provider in the ResolvingContext so a nested "inherited" reference
 * continues from the next provider.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import gnu.trove.THashSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BuildSettingsResolver
  implements BuildSettingsProvider
{
  /**
   * Extracts key=value pairs from a bracketed condition suffix, e.g. "[sdk=iphoneos*][arch=arm64]"
   * yields (sdk, iphoneos*) and (arch, arm64); values may hold word characters, '?', '*' and '.'.
   */
  private static final Pattern conditionPattern = Pattern.compile("(\\w+)=([\\w\\?\\*\\.]+)");

  // Marks a setting that was already looked up and has no value in any provider
  private static final BuildSettingValuesProvider unknownValueSource = new BuildSettingValuesProvider()
  {
    @NotNull
    public Dictionary getDeclaredBuildSettingValues()
    {
      // The sentinel is only compared by identity here and is never put among the providers, so
      // the lookup below never asks it for values.
      throw new UnsupportedOperationException();
    }
  };

  /**
   * Chooses among conditional entries using both the current SDK and architectures.
   */
  @NotNull
  private final CachedValue<BuildSettingSelector> selector;
  /**
   * SDK-only selector, used while ARCHS itself is being resolved so its value is chosen without an
   * architecture condition.
   */
  @NotNull
  private final CachedValue<BuildSettingSelector> sdkSelector;
  @NotNull
  private final CachedValue<BuildSettingSpecsTables> specsTables;
  /**
   * Built without the SDK and platform providers; used while SDKROOT is being resolved.
   */
  @NotNull
  private final CachedValue<BuildSettingSpecsTables> sdkRootSpecsTables;
  /**
   * Keyed by setting name and resolve kind, so the same setting resolved as a string and as a path
   * is cached separately.
   */
  @NotNull
  private final CachedValue<Map<Pair<String, ResolvingContext.ResolveKind>, String>> resolvedValueCache;
  /**
   * A Ref with a null value records a setting already looked up and not found, which differs from
   * a missing map entry.
   */
  @NotNull
  private final CachedValue<Map<String, Ref<BuildSettingValueWithSource>>> valueWithSourceCache;

  @Nullable
  protected abstract XCBuildConfiguration getBuildConfiguration();

  @NotNull
  protected abstract PBXProjectFile getProjectFile();

  /**
   * The computables run lazily on first read, but areSdkAndArchitectureOverridden() is called here
   * during construction, so subclasses must answer it without relying on their own fields.
   */
  protected BuildSettingsResolver(@NotNull Project project)
  {
    this.selector = cached(project, new Computable<BuildSettingSelector>()
    {
      public BuildSettingSelector compute()
      {
        return BuildSettingSelector.sdk(BuildSettingsResolver.this.getSdk()).and(
          BuildSettingSelector.arch(BuildSettingsResolver.this.getArchitectures()));
      }
    });
    this.sdkSelector = cached(project, new Computable<BuildSettingSelector>()
    {
      public BuildSettingSelector compute()
      {
        return BuildSettingSelector.sdk(BuildSettingsResolver.this.getSdk());
      }
    });
    this.resolvedValueCache = cached(project, new Computable<Map<Pair<String, ResolvingContext.ResolveKind>, String>>()
    {
      public Map<Pair<String, ResolvingContext.ResolveKind>, String> compute()
      {
        return new ConcurrentHashMap();
      }
    });
    this.valueWithSourceCache = cached(project, new Computable<Map<String, Ref<BuildSettingValueWithSource>>>()
    {
      public Map<String, Ref<BuildSettingValueWithSource>> compute()
      {
        return new ConcurrentHashMap();
      }
    });

    this.specsTables = createCachedSpecs(project, null);
    // When SDK and architectures are overridden, SDKROOT and arch are answered directly from
    // getSdk()/getArchitectures() (if a configuration exists), so one table serves both cases.
    this.sdkRootSpecsTables = (areSdkAndArchitectureOverridden() ? this.specsTables : createCachedSpecs(project, "SDKROOT"));
  }

  @NotNull
  private static <T> CachedValue<T> cached(@NotNull final Project project, @NotNull final Computable<T> computable)
  {
    // Every cached value depends on ProjectRootManager, so it is recomputed after any project root
    // change.
    return CachedValuesManager.getManager(project).createCachedValue(new CachedValueProvider<T>()
    {
      public CachedValueProvider.Result<T> compute()
      {
        return CachedValueProvider.Result.create(computable.compute(), new Object[]{ProjectRootManager.getInstance(project)});
      }
    }
      , false);
  }

  private CachedValue<BuildSettingSpecsTables> createCachedSpecs(@NotNull Project project, @Nullable final String dependingSettings)
  {
    return cached(project, new Computable<BuildSettingSpecsTables>()
    {
      public BuildSettingSpecsTables compute()
      {
        // Provider order is kept in the table, and that order is the lookup priority.
        List<BuildSettingValuesProvider> providers = BuildSettingsResolver.this.getValueProviders(dependingSettings);
        BuildSettingsResolver.BuildSettingSpecsTables specs = new BuildSettingsResolver.BuildSettingSpecsTables(providers.size());
        for (BuildSettingValuesProvider provider : providers) {
          specs.add(Pair.create(provider, BuildSettingsResolver.convertValuesToSpecs(provider)));
        }
        return specs;
      }
    });
  }

  @Override
  @NotNull
  public BuildSetting getBuildSetting(@NotNull String settingName)
  {
    PBXProjectFile projectFile = getProjectFile();

    // A fresh BuildSetting is created on each call, bound to this resolver and to the project base
    // directory path.
    return new BuildSetting(settingName, this, projectFile.getBaseDir().getPath());
  }

  @Nullable
  public static String resolveValue(@NotNull String value, @NotNull final PBXProjectFile file, @Nullable final PBXTarget target, @NotNull final Map<String, Object> configurationSettings, @Nullable final ApplePlatform platform)
  {
    // One-off resolver with no configuration, SDK or architectures, so the SDKROOT/arch override
    // branch is never taken and both spec tables are the same; its caches live only for this call.
    return new BuildSettingsResolver(file.getProject())
    {
      @NotNull
      protected PBXProjectFile getProjectFile()
      {
        return file;
      }

      @Nullable
      protected PBXTarget getTarget()
      {
        return target;
      }

      @Nullable
      protected XCBuildConfiguration getBuildConfiguration()
      {
        return null;
      }

      @Nullable
      protected ApplePlatform getPlatform()
      {
        return platform;
      }

      @Nullable
      protected AppleSdk getSdk()
      {
        return null;
      }

      @Nullable
      protected List<ArchitectureValue> getArchitectures()
      {
        return null;
      }

      @NotNull
      protected Map<String, Object> getAdditionalConfigurationSettings()
      {
        return configurationSettings;
      }

      protected boolean areSdkAndArchitectureOverridden()
      {
        return true;
      }
    }
      .resolveValue("", value, new ResolvingContext(ResolvingContext.ResolveKind.STRING));
  }

  @Nullable
  public String resolveValue(@NotNull String settingName, @Nullable String value, @NotNull ResolvingContext context)
  {
    // A null value returns null and is not cached.
    if (value == null) {
      return null;
    }

    boolean topLevelResolve = context.isTopLevelResolve(settingName);

    Pair key = Pair.create(settingName, context.getResolveKind());
    // Only top-level resolves are cached, since a nested resolve depends on the provider the
    // context has already recorded for the name.
    if (topLevelResolve) {
      String cached = (String)((Map)this.resolvedValueCache.getValue()).get(key);
      if (cached != null) return cached;
    }

    String resolved = doResolveValue(settingName, value, context);

    if (topLevelResolve) {
      ((Map)this.resolvedValueCache.getValue()).put(key, resolved);
    }
    return resolved;
  }

  /**
   * Expands references repeatedly, e.g. "$(SRCROOT)/include" with SRCROOT "/proj" gives
   * "/proj/include" on the first pass and stops after an unchanged second pass.
   */
  private String doResolveValue(@NotNull String settingName, @NotNull String value, @NotNull ResolvingContext context)
  {
    boolean changed;
    // Substitutes variable references until the value no longer changes
    do {
      Pair pattern = BuildSetting.VARIABLE_PATTERN;
      Matcher matcher = ((Pattern)pattern.first).matcher(value);
      StringBuffer resolved = new StringBuffer();
      while (matcher.find()) {
        String nested = (String)((NullableFunction)pattern.second).fun(matcher);
        // "inherited" re-reads the same setting; because the context holds the provider that
        // supplied the current value, the lookup resumes below it.
        if ("inherited".equals(nested)) {
          nested = settingName;
        }
        nested = (nested == null) ? null : getBuildSetting(nested).getString(context);
        // An unknown reference becomes the empty string; quoteReplacement keeps '$' and '\' in the
        // value literal instead of treating them as group references.
        matcher.appendReplacement(resolved, (nested == null) ? "" : Matcher.quoteReplacement(nested));
      }
      matcher.appendTail(resolved);
      String oldValue = value;
      value = resolved.toString();
      changed = !value.equals(oldValue);
    }
    while (changed);

    return value;
  }

  @Nullable
  public BuildSettingValueWithSource getUnresolvedValueWithSource(@NotNull String settingName, @NotNull ResolvingContext context)
  {
    BuildSettingValueWithSource result = doGetUnresolvedValueWithSource(settingName, context);

    // For SDKROOT read as a path, the stored value is mapped to the matching SDK's home path, and
    // the result becomes null when no SDK matches it.
    if ((result != null) && ("SDKROOT".equals(settingName)) && (context.getResolveKind() == ResolvingContext.ResolveKind.PATH))
    {
      AppleSdk sdk = AppleSdkManager.getInstance().findSdkBySettingValue(String.valueOf(result.value));
      result = (sdk == null) ? null : new BuildSettingValueWithSource(sdk.getHomePath(), result.source);
    }

    return result;
  }

  @Nullable
  private BuildSettingValueWithSource doGetUnresolvedValueWithSource(@NotNull String settingName, @NotNull ResolvingContext context)
  {
    // With an overriding configuration present, SDKROOT reports the SDK name and arch the first
    // architecture id, both attributed to that configuration.
    if (areSdkAndArchitectureOverridden()) {
      XCBuildConfiguration conf = getBuildConfiguration();
      if (conf != null) {
        if ("SDKROOT".equals(settingName)) {
          AppleSdk sdk = getSdk();
          return (sdk == null) ? null : new BuildSettingValueWithSource(sdk.getName(), conf);
        }

        if ("arch".equals(settingName)) {
          String arch = getArchitectureId(getArchitectures());
          return (arch == null) ? null : new BuildSettingValueWithSource(arch, conf);
        }
      }

    }

    Ref result = null;
    boolean topLevelResolve = context.isTopLevelResolve(settingName);
    if (topLevelResolve) {
      result = (Ref)((Map)this.valueWithSourceCache.getValue()).get(settingName);
    }

    if (result == null)
    {
      Map allValues = new LinkedHashMap();

      BuildSettingSpecsTables specsTables = context.isGettingValueOrResolving("SDKROOT") ? (BuildSettingSpecsTables)this.sdkRootSpecsTables.getValue() : (BuildSettingSpecsTables)this.specsTables.getValue();

      // A null source means the name was not looked up yet in this context, so the scan starts at
      // the first provider; otherwise it starts just after the recorded provider.
      BuildSettingValuesProvider theLeastPriority = context.getValueSource(settingName);

      // A name already marked unknown skips the scan, leaving the result empty.
      if (theLeastPriority != unknownValueSource) {
        boolean needToLookup = theLeastPriority == null;

        for (Pair provider : specsTables) {
          BuildSettingValuesProvider valueSource = (BuildSettingValuesProvider)provider.first;
          MostlySingularMultiMap specs = (MostlySingularMultiMap)provider.second;

          // Once scanning, every later provider that declares the name adds its entries too, so
          // the selector can see all candidates in priority order.
          if (needToLookup) {
            if (specs.containsKey(settingName)) {
              for (BuildSettingEntry spec : (Iterable<BuildSettingEntry>)specs.get(settingName))
              {
                // An entry already present keeps its earlier, higher-priority provider.
                if (!allValues.containsKey(spec)) {
                  allValues.put(spec, valueSource);
                }

              }

              theLeastPriority = valueSource;
            }
          } else if (valueSource == theLeastPriority) {
            needToLookup = true;
          }
        }

      }

      BuildSettingEntry chosen = null;
      // SDKROOT skips the selector because the selectors are built from getSdk(); it takes the
      // first collected entry instead.
      if ((hasConditionalEntries(allValues.keySet())) && (!context.isGettingValueOrResolving("SDKROOT")))
      {
        BuildSettingSelector selector = getSelector(context);
        chosen = selector.select(allValues.keySet());
      } else {
        chosen = (BuildSettingEntry)ContainerUtil.getFirstItem(allValues.keySet());
      }

      // The Ref is created even for no match so the miss itself can be cached.
      result = Ref.create((chosen == null) ? null : new BuildSettingValueWithSource(chosen.getValue(), (BuildSettingValuesProvider)allValues.get(chosen)));
    }

    // Recording the source lets a nested "inherited" lookup continue past it; the sentinel makes
    // repeated lookups of a missing name in this context return nothing at once.
    context.setValueSource(settingName, result.isNull() ? unknownValueSource : ((BuildSettingValueWithSource)result.get()).source);

    if (topLevelResolve) {
      ((Map)this.valueWithSourceCache.getValue()).put(settingName, result);
    }

    return (BuildSettingValueWithSource)result.get();
  }

  @Nullable
  private static String getArchitectureId(@Nullable List<ArchitectureValue> archs) {
    // Only the first architecture counts; a null or empty list gives null.
    ArchitectureValue archValue = (archs == null) ? null : (ArchitectureValue)ContainerUtil.getFirstItem(archs);
    return null != archValue ? archValue.getId() : null;
  }

  protected abstract boolean areSdkAndArchitectureOverridden();

  @NotNull
  protected Map<String, Object> getAdditionalConfigurationSettings() {
    return Collections.emptyMap();
  }

  @Nullable
  protected abstract List<ArchitectureValue> getArchitectures();

  @Nullable
  protected abstract AppleSdk getSdk();

  @Nullable
  protected ApplePlatform getPlatform() {
    AppleSdk sdk = getSdk();
    return sdk == null ? null : sdk.getPlatform();
  }

  @Nullable
  protected abstract PBXTarget getTarget();

  /**
   * True also for several unconditional entries, so the selector ranks them; a single entry is
   * conditional only if it carries conditions.
   */
  private static boolean hasConditionalEntries(Collection<BuildSettingEntry> entries) {
    if (entries.isEmpty()) return false;
    if (entries.size() > 1) return true;
    return !((BuildSettingEntry)entries.iterator().next()).getConditions().isEmpty();
  }

  @NotNull
  private BuildSettingSelector getSelector(@NotNull ResolvingContext context)
  {
    // While ARCHS is being resolved, the SDK-only selector is used.
    return context.isGettingValueOrResolving("ARCHS") ? ((BuildSettingSelector)this.sdkSelector.getValue()) : ((BuildSettingSelector)this.selector.getValue());
  }

  /**
   * Splits each declared key at its first '[', e.g. "OTHER_CFLAGS[sdk=iphoneos*][arch=arm64]"
   * becomes name "OTHER_CFLAGS" with conditions {sdk=iphoneos*, arch=arm64}. Keys without a
   * bracket get an empty condition set, and a name can map to several entries.
   */
  private static MostlySingularMultiMap<String, BuildSettingEntry> convertValuesToSpecs(@NotNull BuildSettingValuesProvider provider)
  {
    MostlySingularMultiMap specs = new MostlySingularMultiMap();
    for (Map.Entry entry : provider.getDeclaredBuildSettingValues().entrySet()) {
      String setting = (String)entry.getKey();

      Set conditions = Collections.emptySet();
      int i = setting.indexOf("[");
      if (i != -1) {
        conditions = new THashSet(3);
        String conditionsString = setting.substring(i);
        setting = setting.substring(0, i);
        Matcher matcher = conditionPattern.matcher(conditionsString);
        while (matcher.find()) {
          conditions.add(new BuildSettingEntry.ConditionSpec(matcher.group(1), matcher.group(2)));
        }
        ((THashSet)conditions).compact();
      }

      specs.add(setting, new BuildSettingEntry(setting, conditions, entry.getValue()));
    }
    return specs;
  }

  @NotNull
  private List<BuildSettingValuesProvider> getValueProviders(String dependingSettings) {
    // For SDKROOT the SDK and platform are dropped so its own value is not looked up through them;
    // the target and configuration are still included.
    boolean fixedTarget = "SDKROOT".equals(dependingSettings);

    AppleSdk sdk = fixedTarget ? null : getSdk();
    ApplePlatform platform = fixedTarget ? null : getPlatform();

    return getProviders(getProjectFile(), getTarget(), getBuildConfiguration(), getAdditionalConfigurationSettings(), sdk, platform);
  }

  /**
   * Builds the chain from highest to lowest priority; a provider earlier in the list wins over any
   * later one for the same entry.
   */
  @NotNull
  private static List<BuildSettingValuesProvider> getProviders(@NotNull final PBXProjectFile projectFile, @Nullable final PBXTarget target, @Nullable final XCBuildConfiguration buildConfiguration, @NotNull final Map<String, Object> additionalBuildSettings, @Nullable AppleSdk sdk, @Nullable final ApplePlatform platform)
  {
    List providers = new ArrayList();

    Project project = projectFile.getProject();

    final File dir = XcodeMetaData.getInstance(project).shouldUseDerivedBuildLocation() ? XcodeMetaData.getInstance(project).getDerivedDataBuildDir() : null;

    if (dir != null) {
      providers.add(new BuildSettingValuesProvider()
      {
        @NotNull
        public Dictionary getDeclaredBuildSettingValues()
        {
          Dictionary result = new Dictionary();

          String dirPath = FileUtil.toSystemIndependentName(dir.getAbsolutePath());

          // On Windows the path is lower-cased before use.
          if (SystemInfo.isWindows) {
            dirPath = dirPath.toLowerCase();
          }

          result.put("BUILD_DIR", dirPath);

          // OBJROOT is BUILD_DIR/<base dir name>.build, and SYMROOT is OBJROOT/../Products.
          dirPath = dirPath + '/' + projectFile.getBaseDir().getName() + ".build";

          result.put("OBJROOT", dirPath);
          result.put("SYMROOT", dirPath + "/../Products");

          return result;
        }
      });
    }
    if (!additionalBuildSettings.isEmpty()) {
      providers.add(new BuildSettingValuesProvider()
      {
        @NotNull
        public Dictionary getDeclaredBuildSettingValues()
        {
          Dictionary values = new Dictionary();
          for (Map.Entry<String, Object> e : additionalBuildSettings.entrySet()) {
            values.put(e.getKey(), e.getValue());
          }
          return values;
        }
      });
    }
    // The configuration comes before its xcconfig provider, so its own values win over the
    // xcconfig.
    ContainerUtil.addIfNotNull(providers, buildConfiguration);
    ContainerUtil.addIfNotNull(providers, buildConfiguration == null ? null : buildConfiguration.getXCConfigBuildSettingValuesProvider());

    providers.add(new BuildSettingValuesProvider()
    {
      @NotNull
      public Dictionary getDeclaredBuildSettingValues()
      {
        Dictionary result = new Dictionary();
        result.put("SRCROOT", projectFile.getBaseDir().getPath());
        return result;
      }
    });
    // The base configuration and its xcconfig follow, ranking below the target configuration and
    // SRCROOT.
    XCBuildConfiguration prj = buildConfiguration == null ? null : buildConfiguration.getBaseConfiguration();
    ContainerUtil.addIfNotNull(providers, prj);
    ContainerUtil.addIfNotNull(providers, prj == null ? null : prj.getXCConfigBuildSettingValuesProvider());

    // Settings that depend on the project, target and configuration themselves
    providers.add(new BuildSettingValuesProvider()
    {
      @NotNull
      public Dictionary getDeclaredBuildSettingValues()
      {
        Dictionary result = new Dictionary();
        result.put("PROJECT_DIR", projectFile.getBaseDir().getPath());
        if (target != null) {
          String targetName = target.getName();
          if (targetName != null) {
            result.put("TARGET_NAME", targetName);
          }
        }
        if (buildConfiguration != null) {
          String configurationName = buildConfiguration.getName();
          if (configurationName != null) {
            result.put("CONFIGURATION", configurationName);
          }
        }
        return result;
      }
    });
    // Product and package type values apply only to native targets and depend on the platform.
    if ((target instanceof PBXNativeTarget)) {
      PBXNativeTarget nativeTarget = (PBXNativeTarget)target;
      ContainerUtil.addIfNotNull(providers, nativeTarget.getProductType(platform));
      ContainerUtil.addIfNotNull(providers, nativeTarget.getPackageType(platform));
    }

    // Core values, the SDK manager, the SDK, the platform and platform defaults sit near the end
    // as fallbacks.
    providers.add(new SimpleBuildSettingsProvider()
    {
      @NotNull
      public Dictionary getDeclaredBuildSettingValues()
      {
        return new BuildSettingValuesBuilder().addCoreValues().result();
      }
    });
    ContainerUtil.addIfNotNull(providers, AppleSdkManager.getInstance());
    ContainerUtil.addIfNotNull(providers, sdk);
    ContainerUtil.addIfNotNull(providers, platform);

    providers.add(new SimpleBuildSettingsProvider()
    {
      @NotNull
      public Dictionary getDeclaredBuildSettingValues()
      {
        return new BuildSettingValuesBuilder().addCorePlatformValues(platform).result();
      }
    });
    if (platform != null) {
      ContainerUtil.addIfNotNull(providers, platform.findBuildSystem(AppleBuildSystem.Type.NATIVE));
    }
    // The LLDB and derived settings have the lowest priority.
    providers.add(SimpleBuildSettingsProvider.LLDB_INITS);
    providers.add(SimpleBuildSettingsProvider.DERIVED_BUILD_SETTINGS);

    return providers;
  }

  /**
   * Holds (provider, specs) pairs in priority order, as a named type for the cached values.
   */
  private static class BuildSettingSpecsTables
    extends ArrayList<Pair<BuildSettingValuesProvider, MostlySingularMultiMap<String, BuildSettingEntry>>>
  {
    BuildSettingSpecsTables(int size)
    {
      super(size);
    }
  }
}
