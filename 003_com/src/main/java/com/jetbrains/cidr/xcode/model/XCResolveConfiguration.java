/*
 * Represents one resolvable build variant: an Xcode build configuration, optionally pinned to a
 * single SDK and architecture. The constructor chooses the build settings source. When both SDK
 * and architecture are given, an inner settings subclass reports them as overridden; otherwise the
 * configuration's raw settings are used. Variant, language kinds, compiler settings and
 * precompiled headers are all derived from those settings. Derived values are cached on the
 * instance itself, which acts as the user-data holder, and are invalidated by the project's
 * build-settings tracker.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator;
import com.jetbrains.cidr.lang.workspace.OCVariant;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.DestinationPair;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCResolveConfiguration extends UserDataHolderBase implements Comparable<XCResolveConfiguration> {
  /**
   * Counter shared by all instances; it gives each one a distinct id, which hashCode returns.
   */
  private static final AtomicInteger ourUIDs = new AtomicInteger();

  private final @NotNull XCBuildSettings myBuildSettings;
  private final @NotNull XCBuildConfiguration myBuildConfiguration;
  private final @Nullable AppleSdk mySdk;
  private final @Nullable ArchitectureValue myArchitecture;
  private final int myUID = ourUIDs.getAndIncrement();

  XCResolveConfiguration(@NotNull XCBuildConfiguration buildConfig,
                         @Nullable AppleSdk sdk,
                         @Nullable ArchitectureValue architecture) {
    // A target is required, since getName reads the target from the build configuration.
    assert buildConfig.getTarget() != null;

    myBuildConfiguration = buildConfig;
    mySdk = sdk;
    myArchitecture = architecture;

    // The override needs both values; an SDK without an architecture, or the reverse, falls back
    // to the raw settings.
    final boolean overrideBuildSettings = sdk != null && architecture != null;
    myBuildSettings = overrideBuildSettings ? new MyBuildSettings() : XCBuildSettings.getRawBuildSettings(buildConfig);
  }

  public @NotNull XCBuildConfiguration getBuildConfiguration() {
    return myBuildConfiguration;
  }

  public @NotNull @Nls String getName() {
    return XcodeMetaData.getTargetName(myBuildConfiguration.getTarget());
  }

  /**
   * The result is cached on this object. With a pinned SDK and architecture it never changes.
   * Otherwise it depends on the base SDK, which is read under a read action, so it is recomputed
   * when the build-settings tracker changes.
   */
  public @Nullable OCVariant getVariant() {
    //noinspection CodeBlock2Expr
    return CachedValuesManager.getManager(getProject()).getCachedValue(this, () -> {
      final boolean overrideBuildSettings = mySdk != null && myArchitecture != null;
      return overrideBuildSettings ? new CachedValueProvider.Result<>(
        XcodeMetaData.createVariant(myBuildConfiguration, mySdk, myArchitecture),
        ModificationTracker.NEVER_CHANGED)
                                   : new CachedValueProvider.Result<>(
                                     XcodeMetaData.createVariant(myBuildConfiguration, ReadAction.compute(() -> getBuildSettings().getBaseSdk()), null),
                                     XcodeProjectTrackers.getInstance(getProject()).getBuildSettingsTracker());
    });
  }

  public @NotNull Collection<VirtualFile> getSources() {
    return getMetaData().getSourceFilesByBuildConfiguration(myBuildConfiguration);
  }

  private static final Key<CachedValue<List<VirtualFile>>> PCH_FILE_KEY = Key.create("PCH_FILE_KEY");

  @NotNull
  public Project getProject() {
    return myBuildConfiguration.getFile().getProject();
  }

  private @NotNull XcodeMetaData getMetaData() {
    return XcodeMetaData.getInstance(getProject());
  }

  /**
   * Joins the project file name, the hash of its project file, the configuration id, the SDK id
   * and the architecture with dashes. A missing SDK or architecture shows up as the text "null".
   */
  public @NonNls @NotNull String getUniqueId() {
    PBXProjectFile projectFile = myBuildConfiguration.getFile();
    return projectFile.getName() + "-" + projectFile.getXcodeProjFile().hashCode() + "-" + myBuildConfiguration.getId().asString()
           + "-" + (mySdk != null ? mySdk.getUniqueID() : null) + "-" + myArchitecture;
  }

  /**
   * Insertion order is kept: all C language kinds first, then the kind declared in the settings,
   * then the minimal kind for each source file's extension. Repeated kinds appear once.
   */
  public @NotNull Collection<OCLanguageKind> getSupportedLanguageKinds() {
    final LinkedHashSet<OCLanguageKind> result = new LinkedHashSet<>();
    ContainerUtil.addAll(result, CLanguageKind.values());
    ContainerUtil.addAllNotNull(result, getBuildSettings().detectDeclaredLanguageKind());
    getSources().forEach(
      file -> ContainerUtil.addAllNotNull(result, OCLanguageKindCalculator.calculateMinimalKindByExtension(getProject(), file.getName())));
    return result;
  }

  public @Nullable OCLanguageKind getDeclaredLanguageKind(@Nullable VirtualFile sourceFile) {
    // Swift bridging headers are always treated as Objective-C, whatever language the settings
    // declare.
    return getBuildSettings().getSwiftBridgingHeaders().contains(sourceFile) ? CLanguageKind.OBJ_C : getBuildSettings().detectDeclaredLanguageKind();
  }

  public @NotNull XcodeCompilerSettings getCompilerSettings(@NotNull OCLanguageKind languageKind, @Nullable VirtualFile file) {
    return new XcodeCompilerSettings(this, languageKind, file);
  }

  public @NotNull List<VirtualFile> getPrecompiledHeaders() {
    // The cached value is created lazily. putUserDataIfAbsent returns whichever instance was
    // stored first, so racing threads end up sharing one cached value.
    CachedValue<List<VirtualFile>> userData = getUserData(PCH_FILE_KEY);
    if (userData == null) {
      Project project = getProject();
      CachedValueProvider<List<VirtualFile>> provider = () -> {
        List<VirtualFile> value = getBuildSettings().getPrecompiledHeadersInternal();
        return CachedValueProvider.Result
          .create(value, XcodeProjectTrackers.getInstance(project).getBuildSettingsTracker(), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      };
      userData = putUserDataIfAbsent(PCH_FILE_KEY, CachedValuesManager.getManager(project).createCachedValue(provider, false));
    }

    // Fast path: a current value is returned without locking.
    if (userData.hasUpToDateValue()) {
      return userData.getValue();
    }
    // recomputation is serialized per cached value
    synchronized (userData) {
      return userData.getValue();
    }
  }

  @Override
  public int compareTo(@NotNull XCResolveConfiguration o) {
    // Looks up the build configuration for the other object through project metadata and orders by
    // its id alone. Configurations that share a build configuration but differ in SDK or
    // architecture therefore compare as 0.
    XCBuildConfiguration buildConfiguration = XcodeMetaData.getInstance(getProject()).getBuildConfigurationFor(o);
    return PbxId.COMPARATOR.compare(myBuildConfiguration.getId(), buildConfiguration.getId());
  }

  public @NotNull XCBuildSettings getBuildSettings() {
    return myBuildSettings;
  }

  public @Nullable DestinationPair getDestinationPair() {
    return mySdk == null || myArchitecture == null
           ? null
           : new DestinationPair(mySdk, myArchitecture);
  }

  /**
   * Equality is identity and the hash is the per-instance id, so the two stay consistent.
   */
  @Override
  public int hashCode() {
    return myUID;
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj;
  }

  /**
   * Only constructed when both the SDK and the architecture are non-null, so the asserts below
   * hold.
   */
  private final class MyBuildSettings extends XCBuildSettings {
    private MyBuildSettings() {
      super(XCResolveConfiguration.this.getProject());
    }

    @Override
    protected @NotNull UserDataHolder getDataHolder() {
      // Returns the outer configuration, so caches these settings keep are stored on it.
      return XCResolveConfiguration.this;
    }

    @Override
    protected @NotNull XCBuildConfiguration getBuildConfiguration() {
      return myBuildConfiguration;
    }

    @Override
    protected @NotNull AppleSdk getSdk() {
      assert mySdk != null : "mySdk is null";
      return mySdk;
    }

    @Override
    protected @NotNull Set<ArchitectureValue> getArchitectures() {
      assert myArchitecture != null : "myArchitecture is null";
      // Only the single pinned architecture is reported, instead of whatever the configuration
      // lists.
      return Collections.singleton(myArchitecture);
    }

    @Override
    protected boolean areSdkAndArchitectureOverridden() {
      return true;
    }
  }
}
