/*
 * Wraps an Xcode target, one of its build configurations, a build destination and an optional
 * scheme name into one object that answers build questions for that combination. Build settings
 * come from an inner caching resolver, which reads the target and configuration from the outer
 * fields and the SDK and architectures from the destination. The directory, product and executable
 * accessors are built on those settings. getBuildTargets builds a graph from Frameworks-phase
 * links that starts at this target and returns its nodes in sorted order. equals and hashCode
 * cover all four fields.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.graph.DFSTBuilder;
import com.intellij.util.graph.GraphGenerator;
import com.intellij.util.graph.InboundSemiGraph;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.CachingBuildSettingsResolver;
import com.jetbrains.cidr.xcode.model.PBXBuildFile;
import com.jetbrains.cidr.xcode.model.PBXBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeSimilarConfigurationCache;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildConfiguration implements BuildSettingsProvider, BaseBuildConfiguration {
  @NotNull private final PBXTarget myTarget;
  @NotNull private final XCBuildConfiguration myConfiguration;
  @NotNull private final BuildDestination myDestination;
  @Nullable private final String mySchemeName;
  /**
   * Created once in the constructor; every getBuildSetting call, and so every path accessor below,
   * goes through this resolver and its cache.
   */
  @NotNull private final BuildSettingsResolver myBuildSettingsProvider;

  public BuildConfiguration(@NotNull PBXTarget target,
                            @NotNull XCBuildConfiguration configuration,
                            @NotNull BuildDestination destination) {
    // A missing scheme stays null; equals and hashCode treat null as its own distinct value.
    this(target, configuration, destination, null);
  }

  public BuildConfiguration(@NotNull PBXTarget target,
                            @NotNull XCBuildConfiguration configuration,
                            @NotNull BuildDestination destination,
                            @Nullable String schemeName) {
    myTarget = target;
    myConfiguration = configuration;
    myDestination = destination;
    mySchemeName = schemeName;

    // Must run after myTarget is assigned, because the resolver's super constructor calls
    // getProject(), which reads myTarget.
    myBuildSettingsProvider = new MyBuildSettingsProvider();
  }

  @Override
  @NotNull
  public CidrBuildConfiguration getBuildConfiguration() {
    return this;
  }

  /**
   * Supplies the resolver with the outer object's target, configuration, SDK and architectures;
   * areSdkAndArchitectureOverridden always returns true, so the SDK and architectures handed over
   * here come from the destination.
   */
  private final class MyBuildSettingsProvider extends CachingBuildSettingsResolver {
    private MyBuildSettingsProvider() {
      // getProject() resolves through myTarget's project file, so this depends on the outer
      // constructor having set myTarget first.
      super(BuildConfiguration.this.getProject());
    }

    @NotNull
    @Override
    protected PBXProjectFile getProjectFile() {
      return BuildConfiguration.this.myTarget.getFile();
    }

    @NotNull
    @Override
    protected PBXTarget getTarget() {
      return BuildConfiguration.this.myTarget;
    }

    @NotNull
    @Override
    protected XCBuildConfiguration getBuildConfiguration() {
      return BuildConfiguration.this.myConfiguration;
    }

    @NotNull
    @Override
    protected AppleSdk getSdk() {
      return BuildConfiguration.this.getSdk();
    }

    @Nullable
    @Override
    protected Set<ArchitectureValue> getArchitectures() {
      // Although declared nullable here, the outer getBuildArchitectures is declared non-null and
      // simply forwards the destination's set.
      return BuildConfiguration.this.getBuildArchitectures();
    }

    @Override
    protected boolean areSdkAndArchitectureOverridden() {
      return true;
    }
  }

  @Override
  @NotNull
  public String getName() {
    return getConfigurationName();
  }

  @Override
  @NotNull
  public Project getProject() {
    return getProjectFile().getProject();
  }

  @Override
  @NotNull
  public PBXProjectFile getProjectFile() {
    return myTarget.getFile();
  }

  @Override
  @NlsSafe
  @NotNull
  public String getTargetName() {
    return myTarget.getName();
  }

  @NotNull
  public PBXTarget getTarget() {
    return myTarget;
  }

  public @NlsSafe @NotNull String getConfigurationName() {
    return myConfiguration.getName();
  }

  @NotNull
  public XCBuildConfiguration getConfiguration() {
    return myConfiguration;
  }

  @Override
  @Nullable
  public OCResolveConfiguration getResolveConfiguration() {
    return XcodeMetaData.getInstance(getProject()).getResolveConfiguration(getConfiguration(), getDestination());
  }

  @Override
  @NotNull
  public BuildDestination getDestination() {
    return myDestination;
  }

  @Override
  @NotNull
  public AppleSdk getSdk() {
    return myDestination.getSdk();
  }

  @Override
  @NotNull
  public ApplePlatform getPlatform() {
    return myDestination.getPlatform();
  }

  @NotNull
  public Set<ArchitectureValue> getBuildArchitectures() {
    return myDestination.getBuildArchitectures();
  }

  @Override
  @NotNull
  public Set<ArchitectureValue> getRealBuildArchitecturesForXcodeBuild() {
    // With ONLY_ACTIVE_ARCH true, only the run architecture is built. For example, if the
    // destination builds {arm64, x86_64} and runs arm64, the result is {arm64}; otherwise the full
    // destination set is returned.
    return getBuildSetting("ONLY_ACTIVE_ARCH").getBoolean() ? Collections.singleton(getRunArchitecture()) : getBuildArchitectures();

  }

  @Override
  @NotNull
  public ArchitectureValue getRunArchitecture() {
    return myDestination.getRunArchitecture();
  }

  @Override
  @Nullable
  public String getSchemeName() {
    return mySchemeName;
  }

  @Nullable
  public File getBuildDir() {
    // Null when the BUILD_DIR setting yields no absolute file; the String variants below pass that
    // null through instead of throwing.
    return getBuildSetting("BUILD_DIR").getAbsoluteFile();
  }

  @Nullable
  public String getBuildPath() {
    File result = getBuildDir();
    return result == null ? null : result.getPath();
  }

  @Nullable
  @Override
  public File getConfigurationBuildDir() {
    return getBuildSetting("CONFIGURATION_BUILD_DIR").getAbsoluteFile();
  }

  @Nullable
  @Override
  public String getConfigurationBuildPath() {
    File result = getConfigurationBuildDir();
    return result == null ? null : result.getPath();
  }

  @Nullable
  public File getTargetBuildDir() {
    File result = getBuildSetting("TARGET_BUILD_DIR").getAbsoluteFile();
    if (result != null) {
      // Canonicalizing collapses "." and ".." segments, so "/b/x/../Debug" becomes "/b/Debug".
      // Product and executable lookups use this normalized path as their base.
      result = new File(FileUtil.toCanonicalPath(result.getAbsolutePath()));
    }
    return result;
  }

  @Nullable
  public String getTargetBuildPath() {
    File result = getTargetBuildDir();
    return result == null ? null : result.getPath();
  }

  @Nullable
  public File getConfigurationTempDir() {
    return getBuildSetting("CONFIGURATION_TEMP_DIR").getAbsoluteFile();
  }

  @Nullable
  public String getConfigurationTempPath() {
    final File absoluteFile = getConfigurationTempDir();
    return absoluteFile == null ? null : absoluteFile.getPath();
  }

  @Nullable
  @Override
  public File getProductFile() {
    // FULL_PRODUCT_NAME is resolved with the canonical target build path as its base, so a null
    // TARGET_BUILD_DIR also affects this result.
    return getBuildSetting("FULL_PRODUCT_NAME").getAbsoluteFile(getTargetBuildPath());
  }

  @Override
  @Nullable
  public String getProductName() {
    File productFile = getProductFile();
    // Strips only the last extension, so a product file "App.app" gives "App".
    return productFile == null ? null : FileUtilRt.getNameWithoutExtension(productFile.getName());
  }

  @Nullable
  @Override
  public String getProductFileName() {
    File file = getProductFile();
    return file == null ? null : file.getName();
  }

  @Override
  @Nullable
  public String getProductFilePath() {
    File file = getProductFile();
    return file == null ? null : file.getPath();
  }

  @Override
  @Nullable
  public File getExecutableFile() {
    // EXECUTABLE_PATH uses the same base as the product file, the canonical TARGET_BUILD_DIR.
    return getBuildSetting("EXECUTABLE_PATH").getAbsoluteFile(getTargetBuildPath());
  }

  @Nullable
  public String getExecutableFilePath() {
    File file = getExecutableFile();
    return file == null ? null : file.getPath();
  }

  @Override
  @NotNull
  public BuildSetting getBuildSetting(@NonNls @NotNull String name) {
    return myBuildSettingsProvider.getBuildSetting(name);
  }

  public void setBuildSetting(@Nullable BuildSetting setting) {
    // Writes straight into the shared XCBuildConfiguration rather than into this object, so it
    // reaches every BuildConfiguration that wraps the same configuration.
    myConfiguration.setBuildSetting(setting);
  }

  @NotNull
  public List<PBXTarget> getBuildTargets() {
    // Candidates are the metadata's targets followed by this project file's targets; the order
    // matters for the map below.
    final List<PBXTarget> targets = ContainerUtil.concat(
      XcodeMetaData.getInstance(getProject()).getTargets(null),
      getProjectFile().getTargets(null)
    );

    // Maps each product file name to the target that produces it. When two targets share a product
    // name, the later put wins, so a project-file target replaces a metadata target.
    final Map<String, PBXTarget> productsWithTargets = new LinkedHashMap<>();

    for (PBXTarget target : targets) {
      for (XCBuildConfiguration configuration : target.getBuildConfigurations()) {
        final BuildSetting fullProductName = XCBuildSettings
          .getRawBuildSettings(configuration)
          .getBuildSetting("FULL_PRODUCT_NAME");

        final String targetName = fullProductName.getString();

        // Configurations without a FULL_PRODUCT_NAME string add no entry, so their products cannot
        // be matched as dependencies.
        if (targetName != null) {
          productsWithTargets.put(targetName, target);
        }
      }
    }

    // The graph holds only targets reachable from myTarget through getIn, with myTarget itself
    // among the nodes.
    final DFSTBuilder<PBXTarget> builder = new DFSTBuilder<PBXTarget>(GraphGenerator.generate(new InboundSemiGraph<PBXTarget>() {
      final Set<PBXTarget> myAllNodes = new LinkedHashSet<PBXTarget>();
      final Map<PBXTarget, Collection<PBXTarget>> myCache = new HashMap<PBXTarget, Collection<PBXTarget>>();

      {
        // Runs after the two field initializers above, so the set and cache exist before the node
        // walk starts; the node set is complete before GraphGenerator asks for it.
        addNodes(myTarget);
      }

      private void addNodes(@NotNull PBXTarget target) {
        // A false return from add means the target was already visited, which stops recursion on
        // shared dependencies and on cycles.
        if (!myAllNodes.add(target)) {
          return;
        }

        for (Iterator<PBXTarget> it = this.getIn(target); it.hasNext(); ) {
          PBXTarget next = it.next();
          addNodes(next);
        }
      }

      @NotNull
      @Override
      public Collection<PBXTarget> getNodes() {
        return myAllNodes;
      }

      // Targets whose products are linked in the Frameworks phase, minus the explicitly resolved dependencies
      @NotNull
      @Override
      public Iterator<PBXTarget> getIn(PBXTarget target) {
        // The cache means each target's Frameworks phase is scanned once, and addNodes and the
        // graph builder see the same edge list.
        final Collection<PBXTarget> cached = myCache.get(target);
        if (cached != null) {
          return cached.iterator();
        }

        final PBXBuildPhase frameworks = target.getBuildPhase(PBXBuildPhase.Type.FRAMEWORKS);
        final List<PBXTarget> result = new SmartList<PBXTarget>();
        if (frameworks != null) {
          for (PBXBuildFile each : frameworks.getFiles()) {
            final PBXReference ref = each.getFileRef();
            final String fileName = ref == null ? null : ref.getFileName();
            // A linked file counts as a dependency when its file name equals some target's
            // FULL_PRODUCT_NAME; for example, a linked "Core.framework" maps to the target whose
            // product is "Core.framework". Entries with no file reference or no name are skipped.
            final PBXTarget dependency = fileName == null ? null : productsWithTargets.get(fileName);
            if (dependency != null) {
              result.add(dependency);
            }
          }
        }
        result.removeAll(target.getResolvedDependencies());
        myCache.put(target, result);
        return result.iterator();
      }
    }));

    // Returns the reachable targets, including myTarget, in the order DFSTBuilder sorts them from
    // these inbound edges.
    return builder.getSortedNodes();
  }

  @Override
  public boolean isForTest() {
    // Wrapped in a read action because it reads the target's project model.
    return ReadAction.compute(() -> getTarget().isAnyXCTestTests());
  }

  public boolean isConfigurationChanged(@Nullable BuildConfiguration origin) {
    // A null origin always counts as changed. Unlike equals, the scheme name is ignored here, and
    // the destination is compared through its own isConfigurationChanged rather than equals.
    if (origin == null) return true;
    return
      !myTarget.equals(origin.myTarget) ||
      !myConfiguration.equals(origin.myConfiguration) ||
      myDestination.isConfigurationChanged(origin.myDestination);
  }

  @Nullable
  public BuildConfiguration getWithTarget(@NotNull PBXTarget target) {
    // Defaults to strict mode, which requires a configuration with exactly the same name.
    return getWithTarget(target, true);
  }

  @Nullable
  public BuildConfiguration getWithTarget(@NotNull PBXTarget target, boolean strict) {
    // Strict mode looks the configuration up by this configuration's name. Otherwise the
    // similar-configuration cache picks a counterpart in the other target; in both cases null
    // means no match.
    final XCBuildConfiguration configuration =
      strict
      ? target.findBuildConfiguration(myConfiguration.getName())
      : XcodeSimilarConfigurationCache
      .getInstance(getProject())
      .getSimilarOfPreferredConfiguration(target, myConfiguration);


    // The new object keeps this destination and scheme and changes only the target and
    // configuration; null is returned when no configuration was found.
    return configuration != null
           ? new BuildConfiguration(target, configuration, myDestination, mySchemeName)
           : null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes means an instance of a subclass never equals a plain
    // BuildConfiguration.
    if (o == null || getClass() != o.getClass()) return false;

    BuildConfiguration that = (BuildConfiguration)o;

    if (!myConfiguration.equals(that.myConfiguration)) return false;
    if (!myDestination.equals(that.myDestination)) return false;
    if (mySchemeName != null ? !mySchemeName.equals(that.mySchemeName) : that.mySchemeName != null) return false;
    if (!myTarget.equals(that.myTarget)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myTarget.hashCode();
    result = 31 * result + myConfiguration.hashCode();
    result = 31 * result + myDestination.hashCode();
    // A null scheme contributes 0, matching equals, which treats two null schemes as equal.
    result = 31 * result + (mySchemeName != null ? mySchemeName.hashCode() : 0);
    return result;
  }

  @Override
  public @Nls @NotNull String getDisplayString() {
    return BuildTargetAndConfigurationData.formatDisplayString(getProjectFile().getName(), getTargetName(), getConfigurationName());
  }

  @Override
  public String toString() {
    return getDisplayString();
  }

  @Override
  public boolean getHasXcodeProjectDirs() {
    // Always true for this type.
    return true;
  }
}
