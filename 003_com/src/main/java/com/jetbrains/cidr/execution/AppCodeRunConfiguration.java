/*
 * Describes how an Xcode-based target is run: it finds the project container, checks that the
 * chosen target, build configuration and base SDK exist, and builds the BuildConfiguration used
 * for a destination. The helper is taken from the configuration type. Target and configuration
 * lookups go through that helper, and model access is wrapped in read actions.
 * Location-simulation, language, region and scheme settings are stored as attributes on the XML
 * element, and whether location simulation is supported is cached and updated when target data
 * changes. Editors, validation, reading, writing and cloning each hand off to the
 * run-configuration extension manager after the class's own work.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrRunnerBundle;
import com.jetbrains.cidr.execution.appExtensions.AppExtensionsDebugInfo;
import com.jetbrains.cidr.execution.localization.AppCodeApplicationLanguageController;
import com.jetbrains.cidr.execution.localization.ApplicationLanguage;
import com.jetbrains.cidr.execution.localization.ApplicationRegion;
import com.jetbrains.cidr.execution.options.AppCodeApplicationLanguageOption;
import com.jetbrains.cidr.execution.options.AppCodeApplicationRegionOption;
import com.jetbrains.cidr.execution.options.AppCodeLocationSimulationOption;
import com.jetbrains.cidr.execution.options.AppCodeOptionsEditorBase;
import com.jetbrains.cidr.execution.options.AppCodeRunConfigurationOption;
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.model.AppCodeBuildConfiguration;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XCContainer;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base for run configurations bound to an AppCodeRunConfigurationType; the constructor's
 * assertion and the cast in getType depend on that pairing.
 */
public abstract class AppCodeRunConfiguration extends OCRunConfiguration<AppCodeBuildConfiguration, AppCodeBuildTarget<?>> implements AppCodeRunProfile {

  /**
   * Attribute names under which the settings below are stored on the run configuration's XML
   * element by writeExternal and read back by readExternal.
   */
  @NonNls private static final String IS_LOCATION_SIMULATION_SUPPORTED = "IS_LOCATION_SIMULATION_SUPPORTED";
  @NonNls private static final String IS_LOCATION_SIMULATION_ALLOWED = "IS_LOCATION_SIMULATION_ALLOWED";
  @NonNls private static final String LOCATION_SCENARIO_ID = "LOCATION_SCENARIO_ID";
  @NonNls private static final String LOCATION_SCENARIO_TYPE = "LOCATION_SCENARIO_TYPE";
  @NonNls private static final String APPLICATION_LANGUAGE = "APPLICATION_LANGUAGE";
  @NonNls private static final String APPLICATION_REGION = "APPLICATION_REGION";

  /**
   * Container set explicitly; when null, getContainer falls back to the scheme, target and
   * workspace instead.
   */
  @Nullable private XCContainer myContainer;
  @NlsSafe
  @Nullable private String mySchemeName;
  @Nullable private LocationScenarioReference myLocationScenarioReference;
  /**
   * Defaults to true, and readLocationSimulationSettings also gives true when the attribute is
   * missing.
   */
  private boolean myIsLocationSimulationAllowed = true;
  /**
   * Cached result of computeIsLocationSimulationSupported or the stored attribute. Volatile, so a
   * value written in setTargetAndConfigurationData or readExternal is visible to readers on other
   * threads.
   */
  private volatile boolean myIsLocationSimulationSupported = false;
  @NotNull private ApplicationLanguage myApplicationLanguage = ApplicationLanguage.getDefault();
  @NotNull private ApplicationRegion myApplicationRegion = ApplicationRegion.getDefault();

  public AppCodeRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
    // Guarantees that the cast in getType succeeds; with assertions disabled, a mismatched factory
    // would only fail later with a ClassCastException there.
    assert factory.getType() instanceof AppCodeRunConfigurationType;
  }

  @Override
  @NotNull
  public AppCodeRunConfigurationType getType() {
    return (AppCodeRunConfigurationType)super.getType();
  }

  @Override
  public boolean canRunOn(@NotNull ExecutionTarget target) {
    // Any other kind of execution target is refused, matching getResolveConfiguration, which
    // returns null for non-AppCode targets.
    return target instanceof AppCodeExecutionTarget;
  }

  @Override
  @NotNull
  public AppCodeBuildConfigurationHelper getHelper() {
    return getType().getHelper(getProject());
  }

  @NotNull
  public List<BuildDestination> getDestinations() {
    // Destinations depend on the currently resolved XCBuildConfiguration, which is null when no
    // target or configuration is selected; the helper receives that null.
    return getHelper().getDestinations(getConfiguration());
  }

  @Override
  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    final var group = new SettingsEditorGroup<AppCodeRunConfiguration>();
    // The Configuration tab always comes first; the Options tab is added only when getOptionGroups
    // returns a non-empty list.
    group.addEditor(ExecutionBundle.message("run.configuration.configuration.tab.title"), getType().createEditor(getProject()));
    if (!getOptionGroups().isEmpty()) {
      // The raw List cast lets the list of AppCodeRunConfigurationOption be passed to the
      // generically typed editor constructor.
      group.addEditor(AppCodeBundle.message("run.configuration.options.tab.title"), new AppCodeOptionsEditorBase<AppCodeRunConfiguration>((List)getOptionGroups()));
    }
    // Extensions add their editors after the built-in tabs, so they always appear last.
    AppCodeRunConfigurationExtensionManager.Companion.getInstance().appendEditors(this, group);
    return group;
  }

  @NotNull
  protected List<AppCodeRunConfigurationOption> getOptionGroups() {
    // Each call builds new option instances in an immutable list, so every editor group gets its
    // own option objects. Subclasses can override this to return an empty list and hide the
    // Options tab.
    return List.of(
      new AppCodeLocationSimulationOption(),
      new AppCodeApplicationLanguageOption(),
      new AppCodeApplicationRegionOption());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // Checks run in order: base checks, then target/configuration/SDK validity, then extensions;
    // the first failure stops the rest.
    super.checkConfiguration();

    final BuildConfigurationProblems problems = new BuildConfigurationProblems();
    // Validation uses a null destination, so only the problems are collected and no
    // BuildConfiguration is built. All collected problems are reported together as HTML.
    if (!checkBuildConfiguration(problems)) {
      throw new RuntimeConfigurationError(problems.getHtmlProblems());
    }

    try {
      AppCodeRunConfigurationExtensionManager.Companion.getInstance().validateConfiguration(this, false);
    }
    catch (RuntimeConfigurationException exception) {
      // Rethrown as is so that subtypes such as RuntimeConfigurationError keep their severity.
      throw exception;
    }
    catch (Exception exception) {
      // Any other exception is turned into a RuntimeConfigurationException carrying only its
      // message; the original exception and its stack trace are dropped.
      throw new RuntimeConfigurationException(exception.getMessage());
    }
  }

  /**
   * Tries five sources in order and returns the first non-null: the explicit container, the
   * container of the scheme named like this configuration, the file of the selected target, the
   * workspace if it is the project root, and finally the first workspace project. For example,
   * with no explicit container, no matching scheme and no target, an open root workspace is
   * returned.
   */
  @Nullable
  public XCContainer getContainer() {
    XCContainer result;
    // first try to use container directly if exists
    result = myContainer;
    if (result != null) return result;

    // second try to use container for scheme
    final XcodeSchemesManager schemesManager = XcodeSchemesManager.getInstance(getProject());
    // The scheme is looked up by this run configuration's name, not by mySchemeName.
    result = schemesManager.getContainer(schemesManager.findScheme(getName()));
    if (result != null) return result;

    // third try to use container of target
    final PBXTarget target = getTarget();
    result = target != null ? target.getFile() : null;
    if (result != null) return result;

    // try to use root project
    final XcodeMetaData metaData = XcodeMetaData.getInstance(getProject());
    final XCWorkspaceFile workspace = metaData.getWorkspaceFile();
    // A workspace that is not the project root is skipped, so the search falls through to the
    // individual projects.
    result = workspace != null && workspace.isProjectRoot() ? workspace : null;
    if (result != null) return result;

    // finally use the first container
    return ContainerUtil.getFirstItem(metaData.getWorkspaceProjects());
  }

  public void setContainer(@Nullable final XCContainer container) {
    myContainer = container;
  }

  @Nullable
  public String getSchemeName() {
    return mySchemeName;
  }

  public void setSchemeName(@Nullable final String schemeName) {
    mySchemeName = schemeName;
  }

  @Override
  @Nullable
  public BuildConfiguration getBuildConfiguration(@Nullable final BuildDestination destination) {
    // Null problems means validation errors are not collected, only reflected in a null result.
    return getBuildConfiguration(destination, null);
  }

  @Nullable
  public BuildConfiguration getBuildConfiguration(@Nullable final BuildDestination destination,
                                                  @Nullable final BuildConfigurationProblems problems) {
    // The second element is null both when validation fails and when the destination is null.
    return checkAndCreateBuildConfiguration(destination, problems).second;
  }

  @Nullable
  public PBXTarget getTarget() {
    return doGetPbxTarget(getBuildTargetData());
  }

  @Nullable
  protected PBXTarget doGetPbxTarget(@Nullable final BuildTargetData buildTargetData) {
    if (buildTargetData == null) {
      return null;
    }

    // Null when the helper cannot resolve the stored target data, for example when the target was
    // removed from the project.
    final AppCodeBuildTarget<?> adapter = getHelper().findTarget(buildTargetData);
    return adapter != null ? adapter.getTarget() : null;
  }

  @Nullable
  protected BuildTargetData getBuildTargetData() {
    final BuildTargetAndConfigurationData targetAndConfigurationData = getTargetAndConfigurationData();
    return targetAndConfigurationData != null ? targetAndConfigurationData.target : null;
  }

  @Override
  public void setTargetAndConfigurationData(@Nullable BuildTargetAndConfigurationData data) {
    super.setTargetAndConfigurationData(data);
    // The recomputation must follow the super call, because it reads getConfiguration, which
    // resolves the data just stored.
    myIsLocationSimulationSupported = computeIsLocationSimulationSupported();
  }

  private boolean computeIsLocationSimulationSupported() {
    // Uses the metadata only if it already exists, so this never forces it to be created; until
    // then support is reported as false.
    final XcodeMetaData xcodeMetaData = XcodeMetaData.getInstanceIfCreated(getProject());
    if (xcodeMetaData == null) {
      return false;
    }
    // Only targets whose base SDK platform is iOS or tvOS support location simulation; a missing
    // configuration or unresolved SDK gives false.
    return ReadAction.compute(() -> {
      final XCBuildConfiguration configuration = getConfiguration();
      if (configuration == null) return false;
      final AppleSdk sdk = XCBuildSettings.getRawBuildSettings(configuration).getBaseSdk();
      if (sdk == null) return false;
      final ApplePlatform platform = sdk.getPlatform();
      return platform.isIOS() || platform.isTv();
    });
  }

  @Nullable
  public XCBuildConfiguration getConfiguration() {
    return doGetXCBuildConfiguration(getTargetAndConfigurationData());
  }

  @Nullable
  protected XCBuildConfiguration doGetXCBuildConfiguration(@Nullable final BuildTargetAndConfigurationData buildTargetAndConfigurationData) {
    if (buildTargetAndConfigurationData == null) {
      return null;
    }

    final AppCodeBuildConfigurationHelper helper = getHelper();
    // The configuration is looked up by name inside the target that the helper resolves from the
    // stored target data.
    final AppCodeBuildConfiguration adapter = helper.findConfiguration(
      helper.findTarget(buildTargetAndConfigurationData.target), buildTargetAndConfigurationData.configurationName);
    return adapter != null ? adapter.getBuildConfiguration() : null;
  }

  public void setLocationScenarioReference(@Nullable LocationScenarioReference locationScenarioReference) {
    myLocationScenarioReference = locationScenarioReference;
  }

  @Nullable
  public LocationScenarioReference getLocationScenarioReference() {
    return myLocationScenarioReference;
  }

  @NotNull
  public ApplicationLanguage getApplicationLanguage() {
    return myApplicationLanguage;
  }

  @NotNull
  public ApplicationRegion getApplicationRegion() {
    return myApplicationRegion;
  }

  public void setApplicationLanguage(@NotNull ApplicationLanguage applicationLanguage) {
    myApplicationLanguage = applicationLanguage;
  }

  public void setApplicationRegion(@NotNull ApplicationRegion applicationRegion) {
    myApplicationRegion = applicationRegion;
  }

  public void setIsLocationSimulationAllowed(boolean isLocationSimulationAllowed) {
    myIsLocationSimulationAllowed = isLocationSimulationAllowed;
  }

  public boolean getIsLocationSimulationAllowed() {
    return myIsLocationSimulationAllowed;
  }

  @Override
  @Nullable
  public OCResolveConfiguration getResolveConfiguration(@NotNull final ExecutionTarget target) {
    // Unwraps the destination from an AppCode execution target; for any other target there is no
    // resolve configuration.
    return target instanceof AppCodeExecutionTarget ? getResolveConfiguration(((AppCodeExecutionTarget)target).getDestination()) : null;
  }

  @Nullable
  public OCResolveConfiguration getResolveConfiguration(@NotNull final BuildDestination destination) {
    final XCBuildConfiguration configuration = getConfiguration();
    if (configuration == null) {
      return null;
    }

    // Resolution depends on both the build configuration and the destination, so the same
    // configuration can resolve differently per device or simulator.
    return XcodeMetaData.getInstance(configuration.getProject()).getResolveConfiguration(configuration, destination);
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);

    // A stored attribute wins over recomputation. Only configurations saved without it compute
    // support from the target data that super.readExternal restored.
    String value = element.getAttributeValue(IS_LOCATION_SIMULATION_SUPPORTED);
    if (value != null) {
      //noinspection AssignmentToField
      myIsLocationSimulationSupported = Boolean.parseBoolean(value);
    }
    else {
      //noinspection AssignmentToField
      myIsLocationSimulationSupported = computeIsLocationSimulationSupported();
    }

    //noinspection AssignmentToField
    mySchemeName = element.getAttributeValue("SCHEME_NAME");

    readLocationSimulationSettings(element);
    readApplicationLanguage(element);
    readApplicationRegion(element);

    // Extensions read their state after all base settings are restored.
    AppCodeRunConfigurationExtensionManager.Companion.getInstance().readExternal(this, element);
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);

    // Always written, so the next readExternal uses this stored value instead of recomputing it.
    element.setAttribute(IS_LOCATION_SIMULATION_SUPPORTED, Boolean.toString(myIsLocationSimulationSupported));

    // Omitted when null; reading it back then yields null again.
    if (mySchemeName != null) {
      element.setAttribute("SCHEME_NAME", mySchemeName);
    }

    writeLocationSimulationSettings(element);
    writeApplicationLanguage(element);
    writeApplicationRegion(element);

    AppCodeRunConfigurationExtensionManager.Companion.getInstance().writeExternal(this, element);
  }

  @Override
  @NotNull
  protected BuildTargetAndConfigurationData createBuildTargetAndConfigurationData(@Nullable final String projectName,
                                                                                  @Nullable final String targetName,
                                                                                  @Nullable final String configurationName) {
    // When only a target name is known, the project name is taken from the file name of the first
    // suitable target's project. It stays null if no target matches. An explicit project name, or
    // a null target name, is passed through unchanged.
    return new BuildTargetAndConfigurationData(
      projectName == null && targetName != null
      ? Optional.ofNullable(getHelper().findFirstSuitableTarget(targetName)).map(target -> target.getTarget().getFile().getName()).orElse(null)
      : projectName,
      targetName,
      configurationName);
  }

  @Override
  public RunConfiguration clone() {
    // Fields are copied by reference, so the clone shares container, scenario, language and region
    // objects with this instance.
    final AppCodeRunConfiguration result = (AppCodeRunConfiguration)super.clone();
    result.myContainer = myContainer;
    result.myLocationScenarioReference = myLocationScenarioReference;
    result.myIsLocationSimulationSupported = myIsLocationSimulationSupported;
    result.myIsLocationSimulationAllowed = myIsLocationSimulationAllowed;
    result.myApplicationLanguage = myApplicationLanguage;
    result.myApplicationRegion = myApplicationRegion;
    // Extensions copy their own state after the base fields are copied.
    AppCodeRunConfigurationExtensionManager.getInstance().copyConfiguration(this, result);
    return result;
  }

  private void readLocationSimulationSettings(@NotNull final Element element) {
    final var isLocationSimulationAllowed = element.getAttributeValue(IS_LOCATION_SIMULATION_ALLOWED);
    // A missing attribute means allowed. Otherwise Boolean.parseBoolean applies, so "TRUE" gives
    // true but "yes" or "1" give false.
    myIsLocationSimulationAllowed = isLocationSimulationAllowed == null || Boolean.parseBoolean(isLocationSimulationAllowed);

    final var locationSimulationId = element.getAttributeValue(LOCATION_SCENARIO_ID);
    final var locationReferenceType = element.getAttributeValue(LOCATION_SCENARIO_TYPE);
    // Either string may be null when the attributes were not written; create receives them as they
    // are.
    myLocationScenarioReference = LocationScenarioReference.create(locationSimulationId, locationReferenceType);
  }

  private void readApplicationLanguage(@NotNull final Element element) {
    // The attribute may be null for configurations saved without a language; the controller's
    // parser receives it as it is.
    myApplicationLanguage = AppCodeApplicationLanguageController.parseLanguageOption(element.getAttributeValue(APPLICATION_LANGUAGE));
  }

  private void readApplicationRegion(@NotNull final Element element) {
    myApplicationRegion = AppCodeApplicationLanguageController.parseRegion(element.getAttributeValue(APPLICATION_REGION));
  }

  private void writeLocationSimulationSettings(@NotNull final Element element) {
    element.setAttribute(IS_LOCATION_SIMULATION_ALLOWED, Boolean.toString(myIsLocationSimulationAllowed));
    // Scenario attributes are written only for a set reference; reading back then passes nulls to
    // LocationScenarioReference.create.
    if (myLocationScenarioReference != null) {
      element.setAttribute(LOCATION_SCENARIO_ID, myLocationScenarioReference.getIdentifier());
      element.setAttribute(LOCATION_SCENARIO_TYPE, myLocationScenarioReference.getReferenceType().getValue());
    }
  }

  private void writeApplicationLanguage(@NotNull final Element element) {
    // Always written because the language field is never null; its default comes from
    // ApplicationLanguage.getDefault.
    element.setAttribute(APPLICATION_LANGUAGE, myApplicationLanguage.getLanguageId());
  }

  private void writeApplicationRegion(@NotNull final Element element) {
    // Always written; the region defaults to ApplicationRegion.getDefault until a value is read or
    // set.
    element.setAttribute(APPLICATION_REGION, myApplicationRegion.getId());
  }

  protected ExecutionException unsupportedPlatform(@NotNull final AppCodeRunParameters parameters) {
    // The error names this configuration type and the platform of the destination being run on.
    return OCInstaller.unsupportedPlatform(getType(), parameters.getDestination().getPlatform());
  }

  public boolean checkBuildConfiguration(@Nullable final BuildConfigurationProblems problems) {
    // Only the validity flag is used; with a null destination no BuildConfiguration is created.
    return checkAndCreateBuildConfiguration(null, problems).first;
  }

  /**
   * Returns a validity flag and a BuildConfiguration that is non-null only when the data is valid
   * and a destination is given. Problems, when a collector is passed, receive one message per
   * failure, plus an SDK fix when one is available.
   */
  @NotNull
  public Pair<Boolean, BuildConfiguration> checkAndCreateBuildConfiguration(@Nullable final BuildDestination destination,
                                                                            @Nullable final BuildConfigurationProblems problems) {
    final BuildTargetAndConfigurationData data = getTargetAndConfigurationData();
    final AppCodeBuildConfigurationHelper helper = getHelper();
    // The stored data is checked first. When it is null or invalid, the read action is skipped and
    // the default false/null pair is returned.
    final boolean isValid = BuildTargetAndConfigurationData.checkData(helper, data, problems);

    final Pair<Boolean, BuildConfiguration> result = Pair.create(false, null);
    if (data != null && isValid) {
      // Model lookups run inside a read action; the cast selects the overload that returns the
      // computed value.
      return ApplicationManager.getApplication().runReadAction((NullableComputable<Pair<Boolean, BuildConfiguration>>)() -> {
        final AppCodeBuildTarget<?> target = helper.findTarget(data.target);
        // Target, configuration and SDK are checked in that order, and each failure returns false
        // at once, so at most one of these messages is added per call.
        if (target == null) {
          if (problems != null) {
            problems.problems.add(CidrRunnerBundle.message("build.configuration.parameterNotFound", helper.getTargetTitle(),
                                                           data.target == null ? null : data.target.getDisplayString()));
          }
          return Pair.create(false, null);
        }

        final AppCodeBuildConfiguration adapter = helper.findConfiguration(target, data.configurationName);
        if (adapter == null) {
          if (problems != null) {
            problems.problems
              .add(CidrRunnerBundle.message("build.configuration.parameterNotFound", helper.getConfigurationTitle(), data.configurationName));
          }
          return Pair.create(false, null);
        }

        final XCBuildConfiguration config = adapter.getBuildConfiguration();
        final AppleSdk sdk = XCBuildSettings.getRawBuildSettings(config).getBaseSdk();
        // An unresolved base SDK is reported with the raw SDK setting string, because there is no
        // SDK object to name.
        if (sdk == null) {
          if (problems != null) {
            final String sdkName = XCBuildSettings.getRawBuildSettings(config).getBaseSdkBuildSetting().getString();
            problems.problems.add(CidrRunnerBundle.message("build.configuration.parameterNotFound", AppCodeBundle.message("sdk"), sdkName));

            // A fix is offered only when the helper finds an installed SDK that can replace the
            // missing one.
            final AppleSdk availableSdk = helper.findAvailableSdk(config);
            if (availableSdk != null) {
              problems.fixes.add(new BuildConfigurationProblems.Fix(
                AppCodeBundle.message("build.configuration.fixSdk", availableSdk.getDisplayName(), target.getName())) {

                @Override
                public void apply() {
                  // The setting is fetched again when the fix is applied, so it changes the
                  // current value, not the one seen during validation.
                  final BuildSetting buildSetting = XCBuildSettings.getRawBuildSettings(config).getBaseSdkBuildSetting();
                  buildSetting.setUnresolvedString(availableSdk.getName());
                  config.setBuildSetting(buildSetting);
                }
              });
            }
          }
          return Pair.create(false, null);
        }

        // Valid data with a null destination gives true with no BuildConfiguration, which is the
        // pair checkBuildConfiguration relies on.
        return Pair.create(true, destination == null ? null : new BuildConfiguration(target.getTarget(), config, destination, getSchemeName()));
      });
    }

    return result;
  }

  public boolean isLocationSimulationSupported() {
    return myIsLocationSimulationSupported;
  }

  /**
   * Holds a product file and its executable that both existed when the object was built; each
   * constructor throws an ExecutionException otherwise.
   */
  public static class ProductAndExecutable {
    @NotNull public final File product;
    @NotNull public final File executable;

    /**
     * The product is checked first, so when both files are missing only the product is reported.
     */
    public ProductAndExecutable(@NotNull final File productFile, @NotNull final File executableFile) throws ExecutionException {
      if (!productFile.exists()) {
        throw new ExecutionException(AppCodeBundle.message("run.productFileNotFound", productFile.getPath()));
      }
      if (!executableFile.exists()) {
        throw new ExecutionException(AppCodeBundle.message("run.executableFileNotFound", executableFile.getPath()));
      }
      product = productFile;
      executable = executableFile;
    }

    /**
     * Tells a null file apart from a path that does not exist, so the message either says the
     * target has no product or executable, or names the missing path.
     */
    public ProductAndExecutable(@Nullable final File productFile, @Nullable final File executableFile, @NotNull String targetName)
      throws ExecutionException {
      if (productFile == null || !productFile.exists()) {
        if (productFile == null) {
          throw new ExecutionException(AppCodeBundle.message("run.noProductForTarget", targetName));
        }
        else {
          throw new ExecutionException(AppCodeBundle.message("run.productFileNotFoundForTarget", targetName, productFile.getPath()));
        }
      }
      if (executableFile == null || !executableFile.exists()) {
        if (executableFile == null) {
          throw new ExecutionException(AppCodeBundle.message("run.noExecutableForTarget", targetName));
        }
        else {
          throw new ExecutionException(AppCodeBundle.message("run.executableFileNotFoundForTarget", targetName, executableFile.getPath()));
        }
      }
      product = productFile;
      executable = executableFile;
    }
  }

  /**
   * Key under which extension debug information is attached to user data.
   */
  public static final Key<AppExtensionsDebugInfo> APPLICATION_EXTENSION_DEBUG_INFO_KEY =
    Key.create("APPLICATION_EXTENSION_DEBUG_INFO_KEY");
}
