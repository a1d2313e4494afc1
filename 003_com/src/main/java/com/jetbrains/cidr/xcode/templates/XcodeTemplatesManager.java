/*
 * Scans Xcode template directories on disk and turns them into maps from category name to file or
 * project templates. getTemplateDirs gathers the candidate roots: the Xcode install, each distinct
 * base Apple platform, the library and user library folders, caller-given paths and path
 * extensions. Recursive collectors then walk those roots. File templates are built as they are
 * found. Project template directories are first gathered into a list, then read in a second pass
 * so templates can look each other up by identifier. The platform helpers regroup either kind of
 * map by supported platform.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.FactoryMap;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.wizard.SwiftPackageManagerProjectTemplate;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate.TemplatePlatform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XcodeTemplatesManager {
  private static final String TEMPLATE_CHOOSER_NAME = "TemplateChooser.plist";

  /**
   * Whole-name patterns that tell Xcode 3 (.pbfiletemplate) and Xcode 4 (.xctemplate) template
   * directories apart, and find project bundles.
   */
  private static final Pattern PB_TEMPLATE_DIR_PATTERN = Pattern.compile(".+.pbfiletemplate", FileUtil.REGEX_PATTERN_FLAGS);
  private static final Pattern XC_TEMPLATE_DIR_PATTERN = Pattern.compile(".+.xctemplate", FileUtil.REGEX_PATTERN_FLAGS);
  private static final Pattern XCODEPROJ_PATTERN = Pattern.compile(".*\\.xcodeproj", FileUtil.REGEX_PATTERN_FLAGS);

  @NotNull
  public static Map<String, List<XcodeFileTemplate>> getFileTemplates() {
    // Keyed by the name of the directory directly holding each .xctemplate. Lists are created on
    // first get, so the collector adds without checking.
    Map<String, List<XcodeFileTemplate>> result = createMap();

    // No extra roots; true selects the "File Templates" folders instead of "Project Templates".
    for (File each : getTemplateDirs(Collections.emptyList(), true)) {
      collectFileTemplatesRecursively(each, result);
    }

    return Collections.unmodifiableMap(result);
  }

  @NotNull
  public static Map<String, List<XcodeProjectTemplate>> getProjectTemplates(boolean forNewTarget) {
    return getProjectTemplates(forNewTarget, Collections.emptyList());
  }

  /**
   * forNewTarget decides whether TargetOnly or ProjectOnly templates are hidden;
   * additionalTemplateDirs are searched together with the standard roots.
   */
  @NotNull
  public static Map<String, List<XcodeProjectTemplate>> getProjectTemplates(boolean forNewTarget,
                                                                            @NotNull List<String> additionalTemplateDirs) {
    Map<String, List<XcodeProjectTemplate>> result = createMap();

    List<File> xctemplates = new ArrayList<>();
    for (File each : getTemplateDirs(additionalTemplateDirs, false)) {
      collectProjectTemplatesRecursively(each, xctemplates);
    }
    // Runs only after every root is walked, because a template may resolve identifiers declared
    // under a different root.
    addXCTemplatesTemplates(forNewTarget, xctemplates, result);

    // Providers get the still-mutable map before it is wrapped, so they can add to existing or new
    // categories.
    XcodeTemplatesProvider.EP_NAME.forEachExtensionSafe(it -> it.addTemplates(result));

    return Collections.unmodifiableMap(result);
  }

  @NotNull
  public static <T extends XcodeTemplate> Map<String, List<T>> getPlatformTemplates(@NotNull Map<String, List<T>> templates,
                                                                                   @Nullable TemplatePlatform platform,
                                                                                   boolean matchMultiplatformToAny) {
    // A null platform yields an empty, immutable map rather than all templates.
    if (platform == null) return Collections.emptyMap();

    Map<String, List<T>> result = createMap();

    // Regroups by supported platform first, then merges the category lists of every platform group
    // that matches; matchMultiplatformToAny is only passed through to matches.
    for (Map.Entry<TemplatePlatform, Map<String, List<T>>> each : getCategorizedTemplates(templates).entrySet()) {
      if (each.getKey().matches(platform, matchMultiplatformToAny)) {
        for (Map.Entry<String, List<T>> eachCategory : each.getValue().entrySet()) {
          // result.get creates the category list on first use, so categories from several matching
          // groups merge into one list.
          result.get(eachCategory.getKey()).addAll(eachCategory.getValue());
        }
      }
    }

    return result;
  }

  /**
   * Turns category name → templates into platform → (category name → templates), keeping each
   * template under its original category key and placing it exactly once, under its
   * getSupportedCategory.
   */
  @NotNull
  public static <T extends XcodeTemplate>
  Map<TemplatePlatform, Map<String, List<T>>> getCategorizedTemplates(@NotNull Map<String, List<T>> templates) {
    Map<TemplatePlatform, Map<String, List<T>>> result = new HashMap<>();

    for (Map.Entry<String, List<T>> each : templates.entrySet()) {
      for (T eachTemplate : each.getValue()) {
        TemplatePlatform category = eachTemplate.getSupportedCategory();
        Map<String, List<T>> categoryMap = result.computeIfAbsent(category, it -> createMap());
        categoryMap.get(each.getKey()).add(eachTemplate);
      }
    }

    return result;
  }

  /**
   * The FactoryMap builds an empty list on the first get of any key; the raw ArrayList is why the
   * unchecked warning is suppressed.
   */
  private static <T extends XcodeTemplate> Map<String, List<T>> createMap() {
    //noinspection unchecked
    return FactoryMap.create(key -> new ArrayList());
  }

  private static void collectFileTemplatesRecursively(@NotNull File dir, @NotNull Map<String, List<XcodeFileTemplate>> result) {
    // Missing paths and plain files end the recursion here, which is how non-template children
    // passed down below are dropped.
    if (!dir.exists() || !dir.isDirectory()) return;

    File chooser = new File(dir, TEMPLATE_CHOOSER_NAME);
    // A TemplateChooser.plist marks the whole directory as Xcode 3 layout, so none of its children
    // are scanned.
    if (chooser.exists()) {
      OCLog.LOG.warn("Xcode 3 file templates are not supported: " + chooser);
      return;
    }

    // listFiles returns null when the directory cannot be read.
    File[] children = dir.listFiles();
    if (children == null) return;

    for (File each : children) {
      // The parent is always dir, so the category is the directory being scanned, e.g. ".../File
      // Templates/Source/Swift File.xctemplate" gives "Source".
      String categoryName = each.getParentFile().getName();

      try {
        if (PB_TEMPLATE_DIR_PATTERN.matcher(each.getName()).matches()) {
          File templatePlistFile = new File(each, "TemplateInfo.plist");
          if (templatePlistFile.exists()) {
            OCLog.LOG.warn("Xcode 3 file templates are not supported: " + templatePlistFile);
          }
        }
        else if (XC_TEMPLATE_DIR_PATTERN.matcher(each.getName()).matches()) {
          File templatePlistFile = new File(each, "TemplateInfo.plist");
          if (templatePlistFile.exists()) {
            Plist templatePlist = PlistDriver.readAnyFormat(templatePlistFile);
            String kind = templatePlist.getString("Kind");
            // A missing Kind is accepted as a text substitution template; any other kind is
            // skipped without a log entry.
            if (kind == null ||
                "Xcode.IDEKit.TextSubstitutionFileTemplateKind".equals(kind) ||
                "Xcode.IDEFoundation.TextSubstitutionFileTemplateKind".equals(kind)) {
              result.get(categoryName).add(new Xcode4FileTemplate(templatePlist, templatePlistFile));
            }
          }
        }
        else {
          collectFileTemplatesRecursively(each, result);
        }
      }
      catch (IOException | IllegalStateException ignored) {
        OCLog.LOG.warn("Cannot read template from " + each.getPath());
      }
    }
  }

  /**
   * Descends only through directories that are neither Xcode 3 chooser directories nor hold a
   * single project bundle; .xctemplate directories are collected, not entered.
   */
  private static void collectProjectTemplatesRecursively(@NotNull File dir, @NotNull List<File> xctemplates) {
    if (!dir.exists() || !dir.isDirectory()) return;

    File chooser = new File(dir, TEMPLATE_CHOOSER_NAME);
    List<File> projectFiles = FileUtil.findFilesOrDirsByMask(XCODEPROJ_PATTERN, dir);
    // Zero or several .xcodeproj matches both count as no project template.
    File projectTemplate = projectFiles.size() == 1 ? projectFiles.get(0) : null;

    if (!chooser.exists() && (projectTemplate == null || !projectTemplate.exists())) {
      File[] children = dir.listFiles();
      if (children == null) return;
      for (File each : children) {
        if (XC_TEMPLATE_DIR_PATTERN.matcher(each.getName()).matches() && each.isDirectory()) {
          xctemplates.add(each);
        }
        else {
          collectProjectTemplatesRecursively(each, xctemplates);
        }
      }
      return;
    }
    // A single .xcodeproj that is a plain file is neither walked nor warned about.
    if (chooser.exists() || (projectTemplate != null && projectTemplate.isDirectory())) {
      OCLog.LOG.warn("Xcode 3 project templates are not supported: " + dir);
    }
  }

  /**
   * The first pass reads each TemplateInfo.plist, drops entries without an Identifier or outside
   * the OS version range, and indexes the rest by identifier. It also records which identifiers
   * inject into each target identifier. The second pass builds a template from each concrete
   * entry, passing both indexes so ancestors can be resolved.
   */
  private static void addXCTemplatesTemplates(boolean forNewTarget,
                                              @NotNull List<File> xctemplates,
                                              @NotNull Map<String, List<XcodeProjectTemplate>> result) {
    Map<String, List<String>> extensions = new HashMap<>();
    Map<String, Pair<File, Map<String, Object>>> id2info = new HashMap<>();
    for (File eachTemplate : xctemplates) {
      File plist = new File(eachTemplate, "TemplateInfo.plist");
      if (!plist.exists() || !plist.isFile()) continue;

      File parentDir = plist.getParentFile();
      File project = new File(parentDir, "project.pbxproj");
      if (project.exists()) continue; // this means that info is not for xctemplate

      Plist props = PlistDriver.readAnyFormatSafe(plist);
      if (props == null) continue;

      @SuppressWarnings({"unchecked"})
      List<String> injectionTargets = props.getAttributeList("InjectionTargets", String.class, new ArrayList<>());

      String identifier = props.getString("Identifier");
      if (identifier == null) continue;

      // compareVersionNumbers returns -1 when the OS is older, e.g. OS "10.14" against min "10.15"
      // skips the template; against max "10.13" it returns 1 and also skips.
      String minVersion = props.getString("MacOSXVersionMin", null);
      if (minVersion != null && StringUtil.compareVersionNumbers(SystemInfo.OS_VERSION, minVersion) == -1) {
        continue;
      }
      String maxVersion = props.getString("MacOSXVersionMax", null);
      if (maxVersion != null && StringUtil.compareVersionNumbers(SystemInfo.OS_VERSION, maxVersion) == 1) {
        continue;
      }

      if (!injectionTargets.isEmpty()) {
        for (String injectionTarget : injectionTargets) {
          // Maps each injection target to the identifiers injecting into it, so
          // createXcode4Template can find them.
          extensions.computeIfAbsent(injectionTarget, k -> new ArrayList<>()).add(identifier);
        }
      }

      // A later entry with the same identifier replaces the earlier one.
      id2info.put(identifier, Pair.create(parentDir, props));
    }

    for (String id : id2info.keySet()) {
      @NonNls Pair<File, Map<String, Object>> info = id2info.get(id);

      // Non-concrete entries are not listed themselves but stay in id2info for other templates to
      // resolve.
      if (XcodeTemplateUtil.isTrue(info.getSecond().get("Concrete"))) {
        XcodeProjectTemplate template = XcodeProjectTemplate.createXcode4Template(info.getFirst(), info.getSecond(), id2info, extensions);

        Ref<Boolean> show = new Ref<>(Boolean.TRUE);
        // TargetOnly on any visited candidate hides the template when creating a project,
        // ProjectOnly hides it when adding a target; returning false stops the walk once it is
        // hidden.
        template.processRecursively(candidate -> {
          // && binds tighter than ||, so each flag is paired with its own forNewTarget check.
          if (XcodeTemplateUtil.isTrue(candidate.getProps().get("TargetOnly")) && !forNewTarget ||
              XcodeTemplateUtil.isTrue(candidate.getProps().get("ProjectOnly")) && forNewTarget) {
            show.set(Boolean.FALSE);
            return false;
          }

          return true;
        });

        if (show.get() == Boolean.TRUE) {
          result.get(template.getCategoryName()).add(template);
        }
      } else if ("Xcode.IDESwiftPackageSupport.PackageProjectTemplateKind".equals(info.getSecond().get("Kind"))) {
        XcodeProjectTemplate template = new SwiftPackageManagerProjectTemplate(info.getFirst(), info.getSecond());
        result.get(template.getCategoryName()).add(template);
      }
    }
  }

  @NotNull
  private static Set<File> getTemplateDirs(List<String> additionalTemplateDirs, boolean fileTemplates) {
    // A set, so a root reached from several sources is walked once; roots need not exist, since
    // the collectors check.
    Set<File> result = new HashSet<>();

    result.add(Xcode.getInstance().getSubFile("Library/Xcode/Templates"));

    Set<ApplePlatform> processed = new HashSet<>();
    for (ApplePlatform eachPlatform : AppleSdkManager.getInstance().getPlatforms()) {
      // Platforms sharing a base platform add that base's folders only once.
      eachPlatform = eachPlatform.getBasePlatform();
      if (!processed.add(eachPlatform)) continue;

      result.addAll(eachPlatform.getDeveloperSubFiles("Library/Xcode/Templates"));

      result.addAll(eachPlatform.getDeveloperSubFiles(
        fileTemplates ? "Library/Xcode/File Templates" : "Library/Xcode/Project Templates"));
    }

    // Each legacy path is tried under both the system library and the user's library.
    for (@NonNls String each : Arrays.asList("/Developer/Xcode/Templates",
                                             fileTemplates ? "/Developer/Xcode/File Templates" : "/Developer/Xcode/Project Templates")) {
      result.add(OCPathManager.getLibrarySubFile(each));
      result.add(OCPathManager.getUserLibrarySubFile(each));
    }

    for (String each : additionalTemplateDirs) {
      result.add(new File(each));
    }

    for (XcodeTemplatePathsProvider provider : XcodeTemplatePathsProvider.EP_NAME.getExtensionList()) {
      result.addAll(provider.getTemplatePaths());
    }

    return result;
  }
}
