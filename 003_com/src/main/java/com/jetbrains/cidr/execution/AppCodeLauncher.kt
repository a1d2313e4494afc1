package com.jetbrains.cidr.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Pair
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.debugger.AppCodeIPhoneDebugProcess
import com.jetbrains.cidr.execution.debugger.AppCodeIPhoneSimulatorDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase
import java.io.File

/**
 * Launches Xcode run configurations on a simulator, a device or the Mac: the configuration's build for the
 * destination of the execution target gives the run parameters (the installer of the built product, the
 * destination, app-extension debug info, location simulation), and the destination's process runs them.
 */
open class AppCodeLauncher private constructor(private val myProject: Project,
                                               @JvmField protected val mySwiftConfiguration: SwiftPackageManagerRunConfigurationBase?)
  : CidrLauncher() {
  /** The Xcode run configuration launched (not set for a Swift package's configuration). */
  protected lateinit var myConfiguration: AppCodeRunConfiguration

  constructor(configuration: AppCodeRunConfiguration) : this(configuration.project, null) {
    myConfiguration = configuration
  }

  /** A Swift package's configuration run through Xcode: there is no Xcode run configuration. */
  constructor(configuration: SwiftPackageManagerRunConfigurationBase) : this(configuration.project, configuration)

  override fun getProject(): Project = myProject

  @Throws(ExecutionException::class)
  override fun createProcess(state: CommandLineState): ProcessHandler =
    doCreateProcessHandler(createParameters(state, false, ConfigurationExtensionContext()).first)

  /** Runs the state: its process on the destination, in the console the console builder makes for the run. */
  @Throws(ExecutionException::class)
  fun execute(state: CommandLineState): ExecutionResult {
    val parameters = createParameters(state, false, ConfigurationExtensionContext()).first
    val handler = doCreateProcessHandler(parameters)
    val console = createConsoleBuilder(state, myProject, binaryFiles(parameters), parameters.destination).console
    console.attachToProcess(handler)
    return DefaultExecutionResult(console, handler)
  }

  /** Debugs the state's run in the session: the debug process of the run's parameters on its destination. */
  @Throws(ExecutionException::class)
  fun startDebugProcess(state: CommandLineState, session: XDebugSession): CidrDebugProcess {
    val parameters = createParameters(state, false, ConfigurationExtensionContext())
    return createDebugProcess(state, parameters.first, parameters.second, session)
  }

  /** The console builder of the run (the binaries and the destination are what stack traces in it are read against). */
  protected open fun createConsoleBuilder(state: CommandLineState, project: Project, binariesForStackTraces: Set<@JvmSuppressWildcards File>,
                                          destination: BuildDestination): TextConsoleBuilder =
    TextConsoleBuilderFactory.getInstance().createBuilder(project)

  private fun binaryFiles(parameters: AppCodeRunParameters): Set<File> = (parameters.installer as? AppCodeInstaller)?.binaryFiles ?: emptySet()

  /** The run parameters of the configuration's build for the destination of the state's execution target. */
  @Throws(ExecutionException::class)
  protected open fun createParameters(state: CommandLineState, runWithArch: Boolean,
                                      context: ConfigurationExtensionContext): Pair<AppCodeRunParameters, BaseBuildConfiguration> {
    val environment = state.environment
    val destination = AppCodeExecutionTarget.getDestinationSafe(environment.executionTarget)
    val configuration = if (::myConfiguration.isInitialized) myConfiguration else null
    val buildConfiguration: BaseBuildConfiguration = if (configuration != null) {
      configuration.getBuildConfiguration(destination)
      ?: throw ExecutionException("${configuration.name} has no build configuration for ${destination.displayName}")
    }
    else {
      val target = mySwiftConfiguration?.buildTarget ?: throw ExecutionException("The package has no target ${mySwiftConfiguration?.name}")
      val packageBuildConfiguration = target.buildConfigurations.first()
      SwiftPackageManagerXcodeBuildConfiguration(
        myProject, packageBuildConfiguration,
        SwiftPackageManagerResolveConfigurationHelper.getResolveConfiguration(myProject, target.id, destination.sdk), destination)
    }
    val product = buildConfiguration.productFile
    val executable = buildConfiguration.getExecutableFile()
    if (product == null || executable == null) {
      throw ExecutionException("The product of ${buildConfiguration.getTargetName()} is not built")
    }
    val programParameters = CidrProgramParameters().apply {
      programParameters = mySwiftConfiguration?.programParameters ?: configuration?.programParameters
      envs = mySwiftConfiguration?.envs ?: configuration?.envs ?: emptyMap()
    }
    val installer = getInstaller(state, buildConfiguration, AppCodeRunConfiguration.ProductAndExecutable(product, executable),
                                 programParameters, runWithArch, context)
    val parameters = AppCodeRunParameters(destination, installer, buildConfiguration, runWithArch,
                                          configuration?.let { AppCodeRunConfiguration.APPLICATION_EXTENSION_DEBUG_INFO_KEY.get(it) },
                                          configuration?.locationScenarioReference, configuration?.isLocationSimulationAllowed == true)
    return Pair.create(parameters, buildConfiguration)
  }

  /** Installs the built product on the destination and gives its command line. */
  @Throws(ExecutionException::class)
  protected open fun getInstaller(state: CommandLineState, buildConfiguration: BaseBuildConfiguration,
                                  productAndExecutable: AppCodeRunConfiguration.ProductAndExecutable, params: CidrProgramParameters,
                                  runWithArch: Boolean, context: ConfigurationExtensionContext): AppCodeInstaller {
    // a Swift package's run has no Xcode run configuration: one is made for it, named after it
    val configuration = if (::myConfiguration.isInitialized) myConfiguration
    else AppCodeAppRunConfiguration(myProject, AppCodeAppRunConfigurationType.getInstance().factory, mySwiftConfiguration!!.name)
    return AppCodeInstaller(configuration, state.environment, buildConfiguration, productAndExecutable.product,
                            productAndExecutable.executable, runWithArch, params, context)
  }

  /** The process of the run on its destination: a simulator's session; a device or the Mac is not reached here. */
  @Throws(ExecutionException::class)
  protected open fun doCreateProcessHandler(parameters: AppCodeRunParameters): ProcessHandler {
    if (parameters.destination.platform.isSimulator) {
      return AppleSimpleSimulatorProcessHandler(myProject, parameters, false, false)
    }
    throw if (::myConfiguration.isInitialized) myConfiguration.unsupportedPlatform(parameters)
          else ExecutionException("Cannot run on ${parameters.destination.displayName}")
  }

  /**
   * The debug process of the run: on a simulator the simulator's session debugged, on a device the device's (no
   * debugger backend runs here, so starting either fails).
   */
  @Throws(ExecutionException::class)
  protected open fun createDebugProcess(commandLineState: CommandLineState, runParameters: AppCodeRunParameters,
                                        buildConfiguration: BaseBuildConfiguration, session: XDebugSession): CidrDebugProcess {
    val consoleBuilder = createConsoleBuilder(commandLineState, myProject, binaryFiles(runParameters), runParameters.destination)
    val allowConcurrentSessions = commandLineState.environment.getUserData(ALLOW_CONCURRENT_SIMULATOR_SESSIONS) == true
    val destination = runParameters.destination
    return when {
      destination.platform.isSimulator ->
        AppCodeIPhoneSimulatorDebugProcess(runParameters, session, consoleBuilder, { Filter.EMPTY_ARRAY }, allowConcurrentSessions)
      destination.isDevice ->
        AppCodeIPhoneDebugProcess(runParameters, destination.getDeviceSafe(), session, consoleBuilder, { Filter.EMPTY_ARRAY },
                                  allowConcurrentSessions)
      else -> throw if (::myConfiguration.isInitialized) myConfiguration.unsupportedPlatform(runParameters)
                    else ExecutionException("Cannot debug on ${destination.displayName}")
    }
  }

  companion object {
    /** Set on an execution environment whose simulator session may run beside the other sessions of that simulator. */
    @JvmField
    val ALLOW_CONCURRENT_SIMULATOR_SESSIONS: Key<Boolean> = Key.create("AppCodeLauncher.ALLOW_CONCURRENT_SIMULATOR_SESSIONS")
  }
}
