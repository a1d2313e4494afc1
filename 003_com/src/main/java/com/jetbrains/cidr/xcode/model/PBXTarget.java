package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * A target of the project. Every type predicate here returns false, so a plain PBXTarget reports no specific kind;
 * {@link PBXNativeTarget} tells them from its product type.
 */
public class PBXTarget extends PBXContainerItem {
  public static final PBXTarget[] EMPTY_ARRAY = new PBXTarget[0];

  public PBXTarget(@NotNull PBXProjectFile file) {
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
    return "com.apple.product-type.bundle.ui-testing".equals(getProductTypeName());
  }

  /** Unit tests or UI tests run by XCTest. */
  public boolean isAnyXCTestTests() {
    return isXCTestTests() || isXCUITestTests();
  }

  /** The target the tests run in (the project's TargetAttributes TestTargetID); null for none. */
  @Nullable
  public PBXTarget getTestHost() {
    PBXProject project = getFile().getProjectObjectIfLoaded();
    if (project == null || getId() == null) return null;
    com.jetbrains.cidr.xcode.Dictionary targetAttributes = project.getProjectAttributes().getDictionary("TargetAttributes");
    com.jetbrains.cidr.xcode.Dictionary own = targetAttributes == null ? null : targetAttributes.getDictionary(getId().asString());
    String hostId = own == null ? null : own.getString("TestTargetID");
    PBXObject host = hostId == null ? null : getFile().findById(com.jetbrains.cidr.xcode.pbxproj.PbxId.fromString(hostId));
    return host instanceof PBXTarget ? (PBXTarget)host : null;
  }

  /** The target's configuration of the same name as the given one, else its preferred configuration. */
  @Nullable
  public XCBuildConfiguration findSimilarOfPreferredConfiguration(@Nullable XCBuildConfiguration configuration) {
    XCBuildConfiguration same = configuration == null ? null : findBuildConfiguration(configuration.getName());
    return same != null ? same : getPreferredConfiguration();
  }

  public boolean isApplicationExtension() {
    return false;
  }

  @Override
  public String getComment() {
    return getName();
  }

  @NotNull
  public String getName() {
    return getNotNullAttribute("name", String.class);
  }

  @NotNull
  public String getProjectName() {
    return getFile().getName();
  }

  /** The product's name; the target's name where none is given. */
  @NotNull
  public String getProductName() {
    String productName = getString("productName");
    return productName != null ? productName : getName();
  }

  /** The product type id, e.g. {@code com.apple.product-type.application}; null for aggregate and legacy targets. */
  @Nullable
  public String getProductTypeName() {
    return null;
  }

  @NotNull
  public XCConfigurationList getBuildConfigurationList() {
    return resolveNotNullAttribute("buildConfigurationList", XCConfigurationList.class);
  }

  /** The Swift package products the target uses ({@code packageProductDependencies}). */
  @NotNull
  public List<XCSwiftPackageProductDependency> getSwiftPackageProductDependencies() {
    return resolveAttributeList("packageProductDependencies", XCSwiftPackageProductDependency.class);
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildConfigurations() {
    return getBuildConfigurationList().getConfigurations();
  }

  @Nullable
  public XCBuildConfiguration findBuildConfiguration(@Nullable String name) {
    return getBuildConfigurationList().findConfiguration(name);
  }

  /**
   * Preference order: the default configuration if it is debug, then the first debug configuration in list order,
   * then the default even if it is not debug. Null only when the list has no configurations.
   */
  @Nullable
  public XCBuildConfiguration getPreferredConfiguration() {
    XCBuildConfiguration defaultConfiguration = getBuildConfigurationList().getDefaultConfiguration();
    if (defaultConfiguration != null && defaultConfiguration.isDebug()) return defaultConfiguration;
    for (XCBuildConfiguration configuration : getBuildConfigurations()) {
      if (configuration.isDebug()) return configuration;
    }
    return defaultConfiguration;
  }

  @NotNull
  public javax.swing.Icon getIcon() {
    return icons.AppcodeIcons.Target;
  }

  @NotNull
  public List<PBXTargetDependency> getDependencies() {
    return resolveAttributeList("dependencies", PBXTargetDependency.class);
  }

  /** Dependencies whose proxy does not resolve are dropped. */
  @NotNull
  public List<PBXTarget> getResolvedDependencies() {
    List<PBXTarget> result = new ArrayList<>();
    for (PBXTargetDependency dependency : getDependencies()) {
      PBXTarget target = dependency.resolveTarget();
      if (target != null) result.add(target);
    }
    return result;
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
    List<PBXBuildPhase> phases = getBuildPhases(type);
    return phases.isEmpty() ? null : phases.get(0);
  }

  @NotNull
  public List<PBXBuildPhase> getBuildPhases(@Nullable PBXBuildPhase.PhaseType type) {
    return getBuildPhases(type, null);
  }

  /** A null type or condition does not filter. Phases keep their declared order. */
  @NotNull
  public List<PBXBuildPhase> getBuildPhases(@Nullable PBXBuildPhase.PhaseType type, @Nullable Predicate<PBXBuildPhase> condition) {
    List<PBXBuildPhase> result = new ArrayList<>();
    for (PBXBuildPhase phase : getBuildPhases()) {
      if ((type == null || type.equals(phase.getType())) && (condition == null || condition.test(phase))) {
        result.add(phase);
      }
    }
    return Collections.unmodifiableList(result);
  }

  @NotNull
  public List<PBXBuildFile> getBuildFiles(@Nullable PBXBuildPhase.PhaseType type) {
    List<PBXBuildFile> result = new ArrayList<>();
    for (PBXBuildPhase phase : getBuildPhases(type)) {
      result.addAll(phase.getFiles());
    }
    return result;
  }

  @NotNull
  public List<PBXReference> getSources() {
    return getFileReferences(PBXBuildPhase.Type.SOURCES, false);
  }

  @NotNull
  public List<PBXReference> getResources() {
    return getFileReferences(PBXBuildPhase.Type.RESOURCES, false);
  }

  /** The frameworks the target links (only references that are frameworks). */
  @NotNull
  public List<PBXReference> getFrameworks() {
    return getFileReferences(PBXBuildPhase.Type.FRAMEWORKS, true);
  }

  @NotNull
  private List<PBXReference> getFileReferences(@NotNull PBXBuildPhase.PhaseType type, boolean frameworksOnly) {
    List<PBXReference> refs = new ArrayList<>();
    for (PBXBuildFile buildFile : getBuildFiles(type)) {
      PBXReference fileRef = buildFile.getFileRef();
      if (fileRef != null && (!frameworksOnly || fileRef.isFramework())) refs.add(fileRef);
    }
    return Collections.unmodifiableList(refs);
  }

  /** The files of the sources phase that exist. */
  @NotNull
  public List<com.intellij.openapi.vfs.VirtualFile> getSourceFiles() {
    return getSourceFiles(null);
  }

  /** The files of the sources phase that exist, their paths resolved with the settings. */
  @NotNull
  public List<com.intellij.openapi.vfs.VirtualFile> getSourceFiles(@Nullable com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider settings) {
    List<com.intellij.openapi.vfs.VirtualFile> result = new ArrayList<>();
    for (PBXReference each : getSources()) {
      com.intellij.openapi.vfs.VirtualFile file = each.findFile(settings);
      if (file != null) result.add(file);
    }
    return result;
  }

  /**
   * The headers of the headers phase: only public and private ones (their ATTRIBUTES say so) unless
   * {@code includePrivate}, which takes them all.
   */
  @NotNull
  public List<PBXReference> getHeaders(boolean includePrivate) {
    List<PBXReference> refs = new ArrayList<>();
    for (PBXBuildFile buildFile : getBuildFiles(PBXBuildPhase.Type.HEADERS)) {
      PBXReference fileRef = buildFile.getFileRef();
      if (fileRef == null) continue;
      String attributes = buildFile.getStringSetting("ATTRIBUTES");
      if (includePrivate || attributes != null && (attributes.contains("Public") || attributes.contains("Private"))) refs.add(fileRef);
    }
    return Collections.unmodifiableList(refs);
  }

  /** The files the copy-files phases copy to the destination (to any for null). */
  @NotNull
  public List<PBXReference> getCopyFiles(@Nullable PBXCopyFilesBuildPhase.DestinationType destinationType) {
    List<PBXReference> refs = new ArrayList<>();
    for (PBXBuildPhase phase : getBuildPhases(PBXBuildPhase.Type.COPY_FILES, phase ->
      destinationType == null || phase instanceof PBXCopyFilesBuildPhase && ((PBXCopyFilesBuildPhase)phase).getDestinationType() == destinationType)) {
      for (PBXBuildFile buildFile : phase.getFiles()) {
        if (buildFile.getFileRef() != null) refs.add(buildFile.getFileRef());
      }
    }
    return Collections.unmodifiableList(refs);
  }

  @Nullable
  public XCBuildConfiguration getBuildConfigurationByName(@NotNull String name) {
    return findBuildConfiguration(name);
  }

  /** The kind of build system the target is built with; none for a plain target. */
  @Nullable
  public com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem.Type getBuildSystem() {
    return null;
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitTarget(this);
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return getName();
  }
}
