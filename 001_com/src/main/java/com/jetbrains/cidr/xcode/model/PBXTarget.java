/*
 * Models one target of an Xcode project. The target's attributes point to its build configuration
 * list, dependencies, build rules and build phases, and these are resolved through inherited
 * attribute lookups each time they are asked for. The kind predicates and getProductTypeName
 * return false or null here, so a real kind comes only from an overriding class. File queries all
 * go the same way: phases are filtered by type and an optional condition, their build files are
 * joined in order, and those become file references under an optional per-file condition.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.CidrTarget;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import icons.AppcodeIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXTarget extends PBXContainerItem implements CidrTarget {
  public static final PBXTarget[] EMPTY_ARRAY = new PBXTarget[0];

  public PBXTarget(PBXProjectFile file) {
    super(file);
  }

  public boolean isExecutable() {
    return false;
  }

  public boolean isTool() {
    return false;
  }

  public boolean isApplication() {
    return false;
  }

  public boolean isFramework() {
    return false;
  }

  public boolean isStaticLibrary() {
    return false;
  }

  public boolean isOCUnitTests() {
    return false;
  }

  public boolean isXCTestTests() {
    return false;
  }

  public boolean isXCUITestTests() {
    // getProductTypeName is null in this class, so this stays false unless an override supplies
    // the product type; calling equals on the literal keeps a null type from failing.
    return "com.apple.product-type.bundle.ui-testing".equals(getProductTypeName());
  }

  public boolean isAnyXCTestTests() {
    return isXCTestTests() || isXCUITestTests();
  }

  public boolean isApplicationExtension() {
    return false;
  }

  /**
   * The target the tests run in (the project's TargetAttributes TestTargetID); null for none.
   */
  @Nullable
  public PBXTarget getTestHost() {
    // An unloaded project yields null instead of a load. The lookup goes from TargetAttributes to
    // the entry keyed by this target's id string, then to its TestTargetID, and that id is
    // resolved in the same project file.
    PBXProject project = getFile().getProjectObjectIfLoaded();
    if (project == null || getId() == null) return null;
    Dictionary targetAttributes = project.getProjectAttributes().getDictionary("TargetAttributes");
    Dictionary own = targetAttributes == null ? null : targetAttributes.getDictionary(getId().asString());
    String hostId = own == null ? null : own.getString("TestTargetID");
    PBXObject host = hostId == null ? null : getFile().findById(PbxId.fromString(hostId));
    // A missing entry at any step, or an id that resolves to an object that is not a target, gives
    // null.
    return host instanceof PBXTarget ? (PBXTarget)host : null;
  }

  @Override
  public String getComment() {
    // The target's name serves as its comment here and as its display name below.
    return getName();
  }

  @Override
  @NotNull
  public String getName() {
    return getNotNullAttribute("name", String.class);
  }

  @Override
  @NotNull
  public String getProjectName() {
    return getFile().getName();
  }

  @NotNull
  public String getProductName() {
    return getNotNullAttribute("productName", String.class);
  }

  @Nullable
  public String getProductTypeName() {
    return null;
  }

  @NotNull
  public List<XCSwiftPackageProductDependency> getSwiftPackageProductDependencies() {
    return resolveAttributeList("packageProductDependencies", XCSwiftPackageProductDependency.class);
  }

  @NotNull
  public XCConfigurationList getBuildConfigurationList() {
    return resolveNotNullAttribute("buildConfigurationList", XCConfigurationList.class);
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildConfigurations() {
    return getBuildConfigurationList().getConfigurations();
  }

  @Nullable
  public XCBuildConfiguration findBuildConfiguration(@Nullable String name) {
    return getBuildConfigurationList().findConfiguration(name);
  }

  @Nullable
  public XCBuildConfiguration getBuildConfigurationByName(@NotNull String name) {
    // Same lookup as findBuildConfiguration, except that the name may not be null.
    return findBuildConfiguration(name);
  }

  @Nullable
  public XCBuildConfiguration findSimilarOfPreferredConfiguration(@Nullable XCBuildConfiguration configuration) {
    // For example, given a configuration named Release, this target's own Release is returned if
    // it has one; otherwise, or for a null argument, the preferred configuration is used.
    XCBuildConfiguration similar = configuration != null ? findBuildConfiguration(configuration.getName()) : null;
    return similar == null ? getPreferredConfiguration() : similar;
  }

  @Nullable
  public XCBuildConfiguration getPreferredConfiguration() {
    // Order of preference: the default configuration if it is a debug one, then the first debug
    // configuration in list order, then the default anyway. With [Release, Debug] and default
    // Release, the result is Debug.
    XCBuildConfiguration defaultConfiguration = getBuildConfigurationList().getDefaultConfiguration();
    if (defaultConfiguration != null && defaultConfiguration.isDebug()) {
      return defaultConfiguration;
    }
    for (XCBuildConfiguration configuration : getBuildConfigurations()) {
      if (configuration.isDebug()) {
        return configuration;
      }
    }
    // Null only when the list gives no default, which the list's own code allows only when it
    // holds no configurations.
    return defaultConfiguration;
  }

  @NotNull
  public List<PBXTargetDependency> getDependencies() {
    return resolveAttributeList("dependencies", PBXTargetDependency.class);
  }

  @NotNull
  public List<PBXTarget> getResolvedDependencies() {
    // Dependencies whose proxy does not resolve to a target are dropped, so this list can be
    // shorter than getDependencies.
    return ContainerUtil.mapNotNull(getDependencies(), new NullableFunction<PBXTargetDependency, PBXTarget>() {
      @Override
      public PBXTarget fun(PBXTargetDependency dependency) {
        return dependency.resolveTarget();
      }
    });
  }

  @NotNull
  public List<PBXBuildRule> getBuildRules() {
    return resolveAttributeList("buildRules", PBXBuildRule.class);
  }

  @NotNull
  public List<PBXBuildPhase> getBuildPhases() {
    return resolveAttributeList("buildPhases", PBXBuildPhase.class);
  }

  @Nullable
  public PBXBuildPhase getBuildPhase(@Nullable PBXBuildPhase.PhaseType type) {
    // The first matching phase in buildPhases order, or null if none matches.
    return ContainerUtil.getFirstItem(getBuildPhases(type));
  }

  @NotNull
  public List<PBXBuildPhase> getBuildPhases(@Nullable final PBXBuildPhase.PhaseType type) {
    return getBuildPhases(type, null);
  }

  @NotNull
  public List<PBXBuildPhase> getBuildPhases(@Nullable PBXBuildPhase.PhaseType type, @Nullable Condition<PBXBuildPhase> condition) {
    // A null type or condition matches every phase. Phases keep their order from the buildPhases
    // attribute, and the returned list cannot be modified.
    List<PBXBuildPhase> result = new SmartList<PBXBuildPhase>();
    for (PBXBuildPhase phase : getBuildPhases()) {
      if ((type == null || type.equals(phase.getType())) &&
          (condition == null || condition.value(phase))) {
        result.add(phase);
      }
    }
    return Collections.unmodifiableList(result);
  }

  @NotNull
  public List<PBXBuildPhase> getCopyFilesPhases(@Nullable PBXCopyFilesBuildPhase.DestinationType destinationType) {
    return getBuildPhases(PBXBuildPhase.Type.COPY_FILES, copyFilesDestinationCondition(destinationType));
  }

  @Nullable
  private static Condition<PBXBuildPhase> copyFilesDestinationCondition(@Nullable final PBXCopyFilesBuildPhase.DestinationType destinationType) {
    // A null destination means no filter, so getCopyFiles(null) covers every copy-files phase;
    // otherwise only copy-files phases with an equal destination pass.
    return destinationType == null ? null : new Condition<PBXBuildPhase>() {
      @Override
      public boolean value(PBXBuildPhase phase) {
        return phase instanceof PBXCopyFilesBuildPhase && destinationType.equals(((PBXCopyFilesBuildPhase)phase).getDestinationType());
      }
    };
  }

  @NotNull
  public List<PBXBuildFile> getBuildFiles(@Nullable final PBXBuildPhase.PhaseType type) {
    return getBuildFiles(type, null);
  }

  @NotNull
  public List<PBXBuildFile> getBuildFiles(@Nullable PBXBuildPhase.PhaseType type, @Nullable Condition<PBXBuildPhase> condition) {
    // Files are joined phase after phase, keeping each phase's own file order.
    return ContainerUtil.flatMap(getBuildPhases(type, condition), new Function<PBXBuildPhase, List<PBXBuildFile>>() {
      @Override
      public List<PBXBuildFile> fun(PBXBuildPhase pbxBuildPhase) {
        return pbxBuildPhase.getFiles();
      }
    });
  }

  public List<PBXReference> getSources() {
    // All file references of the sources phases, with no phase or file filter.
    return getFileReferences(PBXBuildPhase.Type.SOURCES, null, null);
  }

  @NotNull
  public List<VirtualFile> getSourceFiles() {
    return getSourceFiles(null);
  }

  /**
   * The files of the sources phase that exist, their paths resolved with the settings.
   */
  @NotNull
  public List<VirtualFile> getSourceFiles(@Nullable BuildSettingsProvider settings) {
    List<VirtualFile> result = new ArrayList<VirtualFile>();
    // References that findFile cannot locate on disk are skipped, so the result holds only files
    // that were found.
    for (PBXReference each : getSources()) {
      VirtualFile file = each.findFile(settings);
      if (file != null) result.add(file);
    }
    return result;
  }

  public List<PBXReference> getHeaders(boolean includePrivate) {
    // With includePrivate true, no file filter applies. Otherwise only build files whose
    // ATTRIBUTES setting contains the text Public or Private are kept, and files with no
    // ATTRIBUTES setting are dropped.
    return getFileReferences(PBXBuildPhase.Type.HEADERS, null, includePrivate ? null : new Condition<Pair<PBXBuildFile, PBXReference>>() {
      @Override
      public boolean value(Pair<PBXBuildFile, PBXReference> pair) {
        String attributes = pair.first.getStringSetting("ATTRIBUTES");
        return attributes != null && (attributes.contains("Public") || attributes.contains("Private"));
      }
    });
  }

  public List<PBXReference> getCopyFiles() {
    return getCopyFiles(null);
  }

  public List<PBXReference> getCopyFiles(@Nullable final PBXCopyFilesBuildPhase.DestinationType destinationType) {
    return getFileReferences(PBXBuildPhase.Type.COPY_FILES, copyFilesDestinationCondition(destinationType), null);
  }

  public List<PBXReference> getFrameworks() {
    return getFileReferences(PBXBuildPhase.Type.FRAMEWORKS, null, new Condition<Pair<PBXBuildFile, PBXReference>>() {
      @Override
      public boolean value(Pair<PBXBuildFile, PBXReference> pair) {
        // Keeps only references in the frameworks phases that report themselves as frameworks.
        return pair.second.isFramework();
      }
    });
  }

  private List<PBXReference> getFileReferences(@Nullable PBXBuildPhase.PhaseType type,
                                               @Nullable Condition<PBXBuildPhase> phaseCondition,
                                               @Nullable Condition<Pair<PBXBuildFile, PBXReference>> fileCondition) {
    List<PBXBuildFile> buildFiles = getBuildFiles(type, phaseCondition);
    // Build files without a file reference are skipped. The file condition receives the build file
    // together with its reference, so it can test per-file settings such as ATTRIBUTES; the result
    // cannot be modified.
    List<PBXReference> refs = new ArrayList<PBXReference>(buildFiles.size());
    for (PBXBuildFile buildFile : buildFiles) {
      PBXReference fileRef = buildFile.getFileRef();
      if (fileRef != null && (fileCondition == null || fileCondition.value(Pair.create(buildFile, fileRef)))) {
        refs.add(fileRef);
      }
    }
    return Collections.unmodifiableList(refs);
  }

  @Nullable
  public AppleBuildSystem.Type getBuildSystem() {
    // No build system is known at this level, so the result is null.
    return null;
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    // Double dispatch: the visitor's target-specific method handles this object and decides the
    // return value.
    return visitor.visitTarget(this);
  }

  @Override
  @Nullable
  public Icon getIcon() {
    return AppcodeIcons.Target;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return getName();
  }
}
