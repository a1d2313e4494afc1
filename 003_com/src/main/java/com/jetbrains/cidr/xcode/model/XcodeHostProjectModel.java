/*
 * Turns the Xcode projects loaded into the workspace metadata into plain text lines for the host's
 * console. The no-argument describe walks each project file in turn: its configurations and
 * default, then each target with its kind, product, xcconfig bases, build phases with their files
 * and resolved dependencies, and last the main group tree, which describeGroup prints recursively.
 * The argument form handles a "settings" command. It checks the target and the configuration
 * before it builds a resolver, then prints each setting's resolved value with the level it comes
 * from. Small helpers turn targets and configuration lists into short labels.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.idea.HostProjectModel;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.XcodeBase;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The Xcode projects the workspace (XcodeMetaData) has loaded, as the host's console shows them: targets with type and product, configurations, the
 * group tree with its files; and the resolved build settings of a target for a configuration.
 */
public final class XcodeHostProjectModel implements HostProjectModel {
  @Override
  public boolean isLoaded(@NotNull Project project) {
    // Loaded means the metadata holds at least one project file; an empty list gives false.
    return !XcodeMetaData.getInstance(project).getAllProjects().isEmpty();
  }

  @NotNull
  @Override
  public List<String> describe(@NotNull Project project) {
    List<String> lines = new ArrayList<>();
    XcodeBase xcode = XcodeBase.getInstance();
    lines.add("Xcode " + xcode.getDisplayVersion() + " at " + xcode.getBasePath());
    for (PBXProjectFile file : XcodeMetaData.getInstance(project).getAllProjects()) {
      PBXProject projectObject = file.getProjectObject();
      lines.add("Project " + file.getName() + " (" + file.getXcodeProjFile().getName() + ")");
      // For example "Configurations: Debug, Release (default Release)"; defaultName gives "none"
      // when the list has no default configuration.
      lines.add("Configurations: " + names(projectObject.getBuildConfigurations()) +
                " (default " + defaultName(projectObject.getBuildConfigurationList()) + ")");
      lines.add("Targets:");
      for (PBXTarget target : projectObject.getTargets()) {
        // Target lines are indented two spaces and their details four, so the output reads as a
        // tree.
        StringBuilder sb = new StringBuilder("  ").append(target.getName()).append(": ").append(typeOf(target));
        if (target instanceof PBXNativeTarget) {
          PBXFileReference product = ((PBXNativeTarget)target).getProductReference();
          // Only native targets are asked for a product reference; other targets show just their
          // kind.
          if (product != null) sb.append(", product ").append(product.getDisplayName());
        }
        lines.add(sb.toString());
        lines.add("    configurations: " + names(target.getBuildConfigurations()));
        for (XCBuildConfiguration configuration : target.getBuildConfigurations()) {
          PBXFileReference xcconfig = configuration.getBaseConfigurationReference();
          // Only configurations based on an xcconfig get a line; the rest print nothing here.
          if (xcconfig != null) lines.add("    " + configuration.getName() + " based on " + xcconfig.getDisplayName());
        }
        for (PBXBuildPhase phase : target.getBuildPhases()) {
          List<String> files = new ArrayList<>();
          for (PBXBuildFile buildFile : phase.getFiles()) {
            PBXReference ref = buildFile.getFileRef();
            // A build file whose reference does not resolve is shown as "?", so the phase still
            // lists one entry per build file.
            files.add(ref == null ? "?" : ref.getDisplayName());
          }
          lines.add("    " + phase.getName() + ": " + String.join(", ", files));
        }
        List<String> dependencies = new ArrayList<>();
        for (PBXTarget dependency : target.getResolvedDependencies()) dependencies.add(dependency.getName());
        // The line is left out when the target has no resolved dependencies.
        if (!dependencies.isEmpty()) lines.add("    depends on: " + String.join(", ", dependencies));
      }
      lines.add("Groups:");
      describeGroup(projectObject.getMainGroup(), "  ", lines);
    }
    return lines;
  }

  private static void describeGroup(@NotNull PBXGroup group, @NotNull String indent, @NotNull List<String> lines) {
    lines.add(indent + group.getDisplayName() + "/");
    for (PBXReference child : group.getChildren()) {
      // Plain groups recurse with two more spaces of indent; composite groups are printed as
      // single leaves, like files.
      if (child instanceof PBXGroup && !(child instanceof PBXCompositeGroup)) {
        describeGroup((PBXGroup)child, indent + "  ", lines);
      }
      else {
        String path = child.resolvePath();
        // The source tree is shown in brackets only when it differs from SOURCE_TREE_GROUP and the
        // path resolves; for example, a child whose source tree is SDKROOT and whose path resolves
        // gets "  [SDKROOT]" appended.
        String where = PBXReference.SOURCE_TREE_GROUP.equals(child.getSourceTree()) || path == null ? "" : "  [" + child.getSourceTree() + "]";
        lines.add(indent + "  " + child.getDisplayName() + where);
      }
    }
  }

  @NotNull
  private static String typeOf(@NotNull PBXTarget target) {
    // The checks run in order, so the first kind that matches wins. A target that matches none
    // falls back to its product type name, then to its kind.
    if (target.isApplication()) return "application";
    if (target.isFramework()) return "framework";
    if (target.isStaticLibrary()) return "static library";
    if (target.isTool()) return "command-line tool";
    if (target.isXCTestTests() || target.isOCUnitTests()) return "unit tests";
    String type = target.getProductTypeName();
    return type != null ? type : target.getKind();
  }

  @NotNull
  private static String names(@NotNull List<XCBuildConfiguration> configurations) {
    List<String> names = new ArrayList<>();
    for (XCBuildConfiguration configuration : configurations) names.add(configuration.getName());
    return String.join(", ", names);
  }

  @NotNull
  private static String defaultName(@NotNull XCConfigurationList list) {
    XCBuildConfiguration configuration = list.getDefaultConfiguration();
    return configuration == null ? "none" : configuration.getName();
  }

  /** {@code settings TARGET CONFIG [NAME...]}: the resolved settings (all, or the named ones) with the level each comes from. */
  @NotNull
  @Override
  public List<String> describe(@NotNull Project project, @NotNull List<String> args) {
    List<String> lines = new ArrayList<>();
    // At least "settings", a target and a configuration are needed; ["settings", "App", "Debug"]
    // passes, while ["settings", "App"] prints the usage line.
    if (args.size() < 3 || !"settings".equals(args.get(0))) {
      lines.add("Usage: xcode settings TARGET CONFIG [SETTING...]");
      return lines;
    }
    XcodeMetaData projects = XcodeMetaData.getInstance(project);
    // When several targets match the name, the first one findTargets returns is used.
    PBXTarget target = ContainerUtil.getFirstItem(projects.findTargets(args.get(1), null));
    if (target == null) {
      lines.add("No target " + args.get(1) + "; targets: " + String.join(", ", targetNames(projects)));
      return lines;
    }
    String configurationName = args.get(2);
    // A wrong configuration name is reported together with the configurations the target does
    // have.
    if (target.findBuildConfiguration(configurationName) == null) {
      lines.add("No configuration " + configurationName + " in " + target.getName() + "; configurations: " + names(target.getBuildConfigurations()));
      return lines;
    }
    BuildSettingsResolver resolver = BuildSettingsResolver.create(target.getFile(), target, configurationName);
    lines.add("Build settings of " + target.getName() + " | " + configurationName + ":");
    // Extra arguments pick settings by name. Without them, every name the resolver knows is
    // printed; "settings App Debug SDKROOT ARCHS" prints only those two.
    Iterable<String> names = args.size() > 3 ? args.subList(3, args.size()) : resolver.getSettingNames();
    for (String name : names) {
      String value = resolver.resolve(name);
      String level = resolver.getSourceLevel(name);
      // An unset setting prints "(undefined)", and the bracketed level is left off when the
      // resolver names no source level.
      lines.add("  " + name + " = " + (value == null ? "(undefined)" : value) + (level == null ? "" : "    [" + level + "]"));
    }
    return lines;
  }

  @NotNull
  private static List<String> targetNames(@NotNull XcodeMetaData projects) {
    List<String> names = new ArrayList<>();
    // Collects the names of all targets the metadata returns, so the error line offers names the
    // user can pick from.
    for (PBXTarget target : projects.getTargets(PBXTarget.class)) names.add(target.getName());
    return names;
  }
}
