/*
 * Finds Xcode file and project templates on disk and groups them into lists keyed by category
 * name. Both public scans first build a list of root directories, each paired with a platform or
 * null, then walk every root recursively into a map that creates lists on demand. File templates
 * are parsed as soon as they are found. Project templates are only gathered as .xctemplate
 * directories during the walk and resolved afterwards in one pass, so that identifiers, injection
 * targets and abstract parents are known across all roots at once. Xcode 3 style layouts are
 * detected and logged as unsupported, and they are not scanned.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.containers.HashMap;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.objc.OCLog;

import gnu.trove.THashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static and keep no state between calls, so every public call scans the file
 * system again.
 */
public class XcodeTemplatesManager {
  private static final String TEMPLATE_CHOOSER_PLIST_NAME = "TemplateChooser.plist";

  private static final Pattern fileTemplatePattern = Pattern.compile(".+.pbfiletemplate", FileUtil.REGEX_PATTERN_FLAGS);

  private static final Pattern xcTemplatePattern = Pattern.compile(".+.xctemplate", FileUtil.REGEX_PATTERN_FLAGS);

  /**
   * Used with findFilesOrDirsByMask to detect an Xcode 3 project template. Only a single match
   * counts as its project file.
   */
  private static final Pattern xcodeProjectPattern = Pattern.compile(".*\\.xcodeproj", FileUtil.REGEX_PATTERN_FLAGS);

  @NotNull
  public static Map<String, List<XcodeFileTemplate>> getFileTemplates() {
    // Passing true as the second argument makes getTemplateDirs pick the File Templates folders,
    // and no caller-supplied roots are added. The returned map is read-only, but the lists inside
    // it are not wrapped.
    final Map<String, List<XcodeFileTemplate>> templates = createTemplateMap();
    for (final Pair<File, ApplePlatform> path : getTemplateDirs(Collections.<String>emptyList(), true)) {
      collectFileTemplatesRecursively(path.first, path.second, templates);
    }
    return Collections.unmodifiableMap(templates);
  }

  @NotNull
  public static Map<String, List<XcodeProjectTemplate>> getProjectTemplates(final boolean forNewTarget) {
    return getProjectTemplates(forNewTarget, Collections.<String>emptyList());
  }

  @NotNull
  public static Map<String, List<XcodeProjectTemplate>> getProjectTemplates(final boolean forNewTarget,
                                                                            @NotNull List<String> additionalTemplateDirs) {
    final Map<String, List<XcodeProjectTemplate>> templates = createTemplateMap();
    final List<File> xctemplates = new ArrayList<File>();
    for (final Pair<File, ApplePlatform> path : getTemplateDirs(additionalTemplateDirs, false)) {
      collectProjectTemplatesRecursively(path.first, path.second, templates, xctemplates);
    }
    // Resolution runs only after every root has been walked, because templates can refer to
    // identifiers defined under a different root.
    addXCTemplatesTemplates(forNewTarget, xctemplates, templates);
    return Collections.unmodifiableMap(templates);
  }

  /**
   * Keeps the category structure but keeps only the templates whose supportsPlatform accepts the
   * platform, which may be null. Lists are created only when a template is added, so a category
   * with no matching template is absent rather than empty. The result is not wrapped and stays
   * mutable.
   */
  @NotNull
  public static <T extends XcodeTemplate> Map<String, List<T>> getPlatformTemplates(@NotNull final Map<String, List<T>> templates,
                                                                                    @Nullable final ApplePlatform platform) {
    final Map<String, List<T>> result = createTemplateMap();
    for (final Map.Entry<String, List<T>> entry : templates.entrySet()) {
      for (final T template : entry.getValue()) {
        if (template.supportsPlatform(platform)) {
          result.get(entry.getKey()).add(template);
        }
      }
    }
    return result;
  }

  /**
   * The FactoryMap creates an empty list the first time a key is read, which lets callers write
   * result.get(category).add(...) without a null check.
   */
  private static <T extends XcodeTemplate> Map<String, List<T>> createTemplateMap() {
    return new FactoryMap<String, List<T>>() {
      @Override
      protected List<T> create(final String key) {
        return new ArrayList<T>();
      }
    };
  }

  private static void collectFileTemplatesRecursively(@NotNull final File dir,
                                                      @Nullable final ApplePlatform platform,
                                                      @NotNull final Map<String, List<XcodeFileTemplate>> result) {
    // Many roots from getTemplateDirs may not exist, and plain files reached by recursion end here
    // as well.
    if (!dir.exists() || !dir.isDirectory()) return;

    // A TemplateChooser.plist marks a whole Xcode 3 directory, so nothing below it is scanned.
    final File chooserFile = new File(dir, TEMPLATE_CHOOSER_PLIST_NAME);
    if (chooserFile.exists()) {
      OCLog.LOG.warn("Xcode 3 file templates are not supported: " + chooserFile);
      return;
    }

    final File[] files = dir.listFiles();
    if (files == null) {
      return;
    }

    for (final File file : files) {
      // The category is the name of the directory that holds the entry. For example,
      // Templates/Cocoa/Foo.xctemplate is filed under "Cocoa".
      final String categoryName = file.getParentFile().getName();

      try {
        if (fileTemplatePattern.matcher(file.getName()).matches()) {
          final File infoFile = new File(file, "TemplateInfo.plist");
          if (infoFile.exists()) {
            OCLog.LOG.warn("Xcode 3 file templates are not supported: " + infoFile);
          }
        }
        else if (xcTemplatePattern.matcher(file.getName()).matches()) {
          final File infoFile = new File(file, "TemplateInfo.plist");
          if (infoFile.exists()) {
            final Plist plist = PlistDriver.readAnyFormat(infoFile);
            final String kind = plist.getString("Kind");
            // A plist with no Kind is treated like a text-substitution template, and every other
            // kind is ignored.
            if (kind == null || "Xcode.IDEKit.TextSubstitutionFileTemplateKind".equals(kind)) {
              result.get(categoryName).add(new Xcode4FileTemplate(plist, infoFile));
            }
          }
        }
        else {
          // Any entry matching neither pattern is searched as a possible nested folder.
          collectFileTemplatesRecursively(file, platform, result);
        }
      }
      catch (IOException e) {
        OCLog.LOG.warn("Cannot read template from " + file.getPath());
      }
      catch (IllegalStateException e) {
        OCLog.LOG.warn("Cannot read template from " + file.getPath());
      }
    }
  }

  private static void collectProjectTemplatesRecursively(@NotNull final File dir,
                                                         @Nullable final ApplePlatform platform,
                                                         @NotNull final Map<String, List<XcodeProjectTemplate>> result,
                                                         @NotNull final List<File> xctemplates) {
    if (!dir.exists() || !dir.isDirectory()) return;

    final File chooserFile = new File(dir, TEMPLATE_CHOOSER_PLIST_NAME);
    final List<File> projectFiles = FileUtil.findFilesOrDirsByMask(xcodeProjectPattern, dir);
    // With zero or several matches, projectFile is null, so only TemplateChooser.plist can mark
    // the directory as Xcode 3.
    final File projectFile = projectFiles.size() == 1 ? projectFiles.get(0) : null;

    if (!chooserFile.exists() && (projectFile == null || !projectFile.exists())) {
      final File[] files = dir.listFiles();
      if (files == null) {
        return;
      }
      for (final File file : files) {
        // Matching .xctemplate directories are recorded but not entered, because their contents
        // are read later in addXCTemplatesTemplates.
        if (xcTemplatePattern.matcher(file.getName()).matches() && file.isDirectory()) {
          xctemplates.add(file);
        }
        else {
          collectProjectTemplatesRecursively(file, platform, result, xctemplates);
        }
      }
    }
    else if (chooserFile.exists() || (projectFile != null && projectFile.isDirectory())) {
      OCLog.LOG.warn("Xcode 3 project templates are not supported: " + dir);
    }
  }

  private static void addXCTemplatesTemplates(final boolean forNewTarget,
                                              @NotNull List<File> xctemplates,
                                              @NotNull final Map<String, List<XcodeProjectTemplate>> result) {
    // injectedTemplates maps an injection target identifier to the identifiers that list it under
    // InjectionTargets. xctemplatesMap maps each identifier to its directory and plist, and a
    // later duplicate identifier replaces the earlier one.
    final Map<String, List<String>> injectedTemplates = new HashMap<String, List<String>>();
    final Map<String, Pair<File, Map<String, ?>>> xctemplatesMap = new HashMap<String, Pair<File, Map<String, ?>>>();

    for (File xctemplate : xctemplates) {
      final File infoPlist = new File(xctemplate, "TemplateInfo.plist");
      if (!infoPlist.exists() || !infoPlist.isFile()) continue;
      final File infoPlistDir = infoPlist.getParentFile();

      // Templates that contain a project file are skipped
      final File projectFile = new File(infoPlistDir, "project.pbxproj");
      if (projectFile.exists()) {
        continue;
      }

      // Unreadable plists yield null and are skipped, as are plists without an Identifier, since
      // the identifier is the key for everything below.
      final Plist plist = PlistDriver.readAnyFormatSafe(infoPlist);
      if (plist == null) continue;
      final List<String> targets = plist.getAttributeList("InjectionTargets", String.class, new ArrayList<String>());
      final String identifier = plist.getString("Identifier");
      if (identifier == null) continue;

      // Exclude templates that should not be available for the current OS version
      final String minVersion = plist.getString("MacOSXVersionMin", null);
      // A result of -1 means the running OS is older than the minimum. For example, an OS version
      // of 10.6 against a minimum of 10.7 skips the template. The maximum check below skips on 1,
      // meaning the OS is newer.
      if (minVersion != null && StringUtil.compareVersionNumbers(SystemInfo.OS_VERSION, minVersion) == -1) {
        continue;
      }
      final String maxVersion = plist.getString("MacOSXVersionMax", null);
      if (maxVersion != null && StringUtil.compareVersionNumbers(SystemInfo.OS_VERSION, maxVersion) == 1) {
        continue;
      }

      // Injected templates are still added to xctemplatesMap below, so other templates can resolve
      // them by identifier.
      if (targets.size() > 0) {
        for (final String target : targets) {
          List<String> injected = injectedTemplates.get(target);
          if (injected == null) {
            injected = new ArrayList<String>();
            injectedTemplates.put(target, injected);
          }
          injected.add(identifier);
        }
      }

      xctemplatesMap.put(identifier, Pair.<File, Map<String, ?>>create(infoPlistDir, plist));
    }

    // Abstract templates are not listed, but they stay in xctemplatesMap so that
    // createXcode4Template can resolve them while building concrete ones.
    for (final String identifier : xctemplatesMap.keySet()) {
      final Pair<File, Map<String, ?>> platformInfo = xctemplatesMap.get(identifier);
      // Ignore abstract templates
      if (!XcodeTemplateUtil.isTrue(platformInfo.getSecond().get("Concrete"))) continue;

      final XcodeProjectTemplate template =
          XcodeProjectTemplate.createXcode4Template(platformInfo.getFirst(), platformInfo.getSecond(), xctemplatesMap, injectedTemplates);
      // A Ref is used because the anonymous Processor cannot assign a local variable. The walk
      // stops at the first template that conflicts with forNewTarget.
      final Ref<Boolean> support = new Ref<Boolean>(true);
      template.processRecursively(new Processor<Xcode4ProjectTemplate>() {
        @Override
        public boolean process(Xcode4ProjectTemplate t) {
          // TargetOnly templates are rejected when a project is being created, and ProjectOnly
          // templates are rejected when a target is being added. One such template anywhere in the
          // tree hides the whole concrete template.
          if ((XcodeTemplateUtil.isTrue(t.getProps().get("TargetOnly")) && !forNewTarget)
              || (XcodeTemplateUtil.isTrue(t.getProps().get("ProjectOnly")) && forNewTarget)) {
            support.set(false);
            return false;
          }
          return true;
        }
      });
      // Comparing by identity works because the autoboxed values true and false are the canonical
      // Boolean constants.
      if (support.get() == Boolean.TRUE) result.get(template.getCategoryName()).add(template);
    }
  }

  @NotNull
  private static List<Pair<File, ApplePlatform>> getTemplateDirs(final List<String> additionalTemplateDirs, boolean forFileTemplates) {
    final List<Pair<File, ApplePlatform>> result = new ArrayList<Pair<File, ApplePlatform>>();
    // The macOS platform may be null. It is paired with the roots inside the Xcode bundle, and
    // addIfNotNull below copes with null.
    final ApplePlatform platform = AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.MACOS);
    result.add(Pair.create(Xcode.getSubFile("Library/Xcode/Templates"), platform));
    // Xcode versions older than 4 also kept templates in a separate File Templates or Project
    // Templates folder.
    if (Xcode.getVersion().lessThan(4)) {
      result.add(
          Pair.create(forFileTemplates ? Xcode.getSubFile("Library/Xcode/File Templates") : Xcode.getSubFile("Library/Xcode/Project Templates"), platform));
    }

    // Collect templates from each base platform once.
    final Set<ApplePlatform> basePlatforms = new THashSet<ApplePlatform>();
    ContainerUtil.addIfNotNull(basePlatforms, platform);
    for (final ApplePlatform platorm : AppleSdkManager.getInstance().getPlatforms()) {
      final ApplePlatform baseSdk = platorm.getBasePlatform();
      // add returns false for a base platform already seen, so each base is scanned once. Seeding
      // the set with macOS means macOS is never scanned through getDeveloperSubFiles here.
      if (basePlatforms.add(baseSdk)) {
        for (File f : ContainerUtil.concat(
            baseSdk.getDeveloperSubFiles("Library/Xcode/Templates"), baseSdk.getDeveloperSubFiles(forFileTemplates ? "Library/Xcode/File Templates" : "Library/Xcode/Project Templates"))) {
          result.add(Pair.create(f, baseSdk));
        }
      }
    }

    // Xcode 4 and later read from the system and user Library folders, while older versions read
    // from Application Support. All of these roots carry a null platform.
    if (Xcode.getVersion().isOrGreaterThan(4)) {
      for (String path : (Iterable<String>)Arrays.asList("/Developer/Xcode/Templates",
                                          forFileTemplates ? "/Developer/Xcode/File Templates" : "/Developer/Xcode/Project Templates")) {
        result.add(Pair.create(OCPathManager.getLibrarySubFile(path), (ApplePlatform)null));
        result.add(Pair.create(OCPathManager.getUserLibrarySubFile(path), (ApplePlatform)null));
      }
    }
    else {
      for (String path : (Iterable<String>)Arrays.asList("/Developer/Shared/Xcode/Templates",
                                          forFileTemplates ? "/Developer/Shared/Xcode/File Templates" : "/Developer/Shared/Xcode/Project Templates")) {
        result.add(Pair.create(OCPathManager.getApplicationSupportSubFile(path), (ApplePlatform)null));
        result.add(Pair.create(OCPathManager.getUserApplicationSupportSubFile(path), (ApplePlatform)null));
      }
    }

    // Caller-supplied roots come last, so a duplicate identifier found there replaces earlier ones
    // in addXCTemplatesTemplates.
    for (String path : additionalTemplateDirs) {
      result.add(Pair.<File, ApplePlatform>create(new File(path), null));
    }
    return result;
  }
}
