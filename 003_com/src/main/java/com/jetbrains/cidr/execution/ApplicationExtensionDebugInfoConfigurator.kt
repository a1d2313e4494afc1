/*
 * Decides before a run whether an app extension can be debugged, and stores the resulting debug
 * info on the run configuration. configureAppExtensionsIfNeeded picks a device or simulator helper
 * from the build destination. selectHostApplication then resolves a host application and gathers
 * the extension's debug mode, executable, embedded extensions, environment and parameters into one
 * AppExtensionsDebugInfo. The value is written under APPLICATION_EXTENSION_DEBUG_INFO_KEY, and the
 * boolean result tells the caller whether configuration succeeded. Tests must set the host bundle
 * id before configuring, because the volatile field is only read later.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.appExtensions.AppExtensionsDebugInfo
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionInfo
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionsSetupManager
import com.jetbrains.cidr.execution.appExtensions.ExtensionsDebuggingHelper
import com.jetbrains.cidr.execution.simulatorSupport.HostApplicationInfo
import com.jetbrains.cidr.xcode.model.XCBuildSettings
import com.jetbrains.cidr.xcode.xcspec.XcodeExtensionsManagerEx
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.TestOnly
import java.io.File
import kotlin.jvm.JvmStatic

object ApplicationExtensionDebugInfoConfigurator {
  // In unit test mode the host application is picked by this bundle id instead of asking the user
  @Volatile
  private var hostAppBundleIdInTests: String? = null

  @TestOnly
  fun setHostAppBundleIdInTests(bundleId: String?) {
    hostAppBundleIdInTests = bundleId
  }

  @JvmStatic
  fun configureAppExtensionsIfNeeded(runConfiguration: RunConfiguration,
                                     buildDestination: BuildDestination?): Boolean {

    // Configurations not set up for extension debugging need no extra work, so true is returned
    // and the key is left untouched.
    if (runConfiguration !is AppCodeAppRunConfiguration || !runConfiguration.isConfiguredForExtensionsDebugging) {
      return true
    }

    // Without extension info or a destination nothing can be configured, and false is returned
    // before the key is written.
    val mainAppExtensionInfo = runConfiguration.appExtensionInfo ?: return false
    if (buildDestination == null) {
      return false
    }

    // A destination that is neither a device nor a simulator, or lacks the device or simulator
    // object, gives a null helper, so null is stored and false returned.
    val jbDevice: ExtensionsDebuggingHelper? = when {
      buildDestination.isDevice -> {
        buildDestination.device?.let { ExtensionsDebuggingHelper.forDevice(it.serialNumber) }
      }
      buildDestination.isSimulator -> {
        buildDestination.simulator?.let { ExtensionsDebuggingHelper.forSimulator(it.udid) }
      }
      else -> null
    }

    val appExtensionsDebugInfo = jbDevice?.let {
      selectHostApplication(jbDevice, buildDestination, mainAppExtensionInfo, runConfiguration)
    }

    // The key is written even when the value is null, so it always reflects this call's outcome.
    AppCodeRunConfiguration.APPLICATION_EXTENSION_DEBUG_INFO_KEY[runConfiguration] = appExtensionsDebugInfo
    return appExtensionsDebugInfo != null
  }

  private fun selectHostApplication(jbDevice: ExtensionsDebuggingHelper,
                                    buildDestination: BuildDestination,
                                    mainAppExtensionInfo: ApplicationExtensionInfo,
                                    appRunConfiguration: AppCodeAppRunConfiguration): AppExtensionsDebugInfo? {
    val platform = buildDestination.mySdk.platform
    val containerAppBundleId = ReadAction.compute<String?, Throwable> {
      appRunConfiguration.configuration?.let { XCBuildSettings.getRawBuildSettings(it)?.productBundleIdentifier }
    }

    // Host choice runs in this order: a fixed host for Today widget and Messages extensions, then,
    // in unit test mode, the installed app whose bundleId equals hostAppBundleIdInTests, and
    // otherwise the selection popup. A null from the chosen branch makes the whole method return
    // null.
    val hostApplicationInfo = getPredefinedHostAppInfo(appRunConfiguration) ?: if (ApplicationManager.getApplication().isUnitTestMode) {
      // runBlocking holds the calling thread until the list of installed applications is returned.
      runBlocking { jbDevice.getInstalledApplications(platform.familyIdentifier) }.find { it.bundleId == hostAppBundleIdInTests }
    } else {
      AppCodeSelectHostAppPopup(containerAppBundleId, appRunConfiguration.project, jbDevice, platform).showAndGetApp()
    } ?: return null

    val programParameters = appRunConfiguration.getProgramParameters()
    // Parameters are split on single spaces and empty pieces are dropped, so "-a  -b" becomes
    // ["-a", "-b"]. Quoted arguments that contain spaces are split apart too, and null parameters
    // give an empty list.
    val programParameterList = programParameters?.split(" ")?.filterNot { it.isEmpty() } ?: emptyList()
    val mainAppExtensionDebugMode = XcodeExtensionsManagerEx.getInstance().getDebugMode(platform.familyIdentifier, mainAppExtensionInfo.typeId)
    val mainExtensionExecutableFile = ReadAction.compute<File, Throwable> { appRunConfiguration.getAppExtensionExecutableFile(buildDestination) }
    val embeddedAppExtensionInfoList = appRunConfiguration.embeddedAppExtensionInfoList
    val envs = appRunConfiguration.envs

    return AppExtensionsDebugInfo(mainAppExtensionInfo, mainAppExtensionDebugMode, mainExtensionExecutableFile, embeddedAppExtensionInfoList,
                                  hostApplicationInfo, envs, programParameterList)
  }

  /**
   * Returns a fixed host only for Today widget and Messages extension types. Missing extension
   * info, a null typeId or any other type returns null, which sends the caller on to the test
   * lookup or the popup.
   */
  private fun getPredefinedHostAppInfo(appRunConfiguration: AppCodeAppRunConfiguration): HostApplicationInfo? {
    val appExtensionInfo = appRunConfiguration.appExtensionInfo ?: return null
    val typeId = appExtensionInfo.typeId ?: return null
    if (ApplicationExtensionsSetupManager.isTodayWidgetExtensionType(typeId)) {
      val displayName = AppCodeBundle.message("execution.app.extension.label.today.widget")
      return HostApplicationInfo("com.apple.springboard", displayName, true, "")
    }
    if (ApplicationExtensionsSetupManager.isMessagesExtensionType(typeId)) {
      val displayName = AppCodeBundle.message("execution.app.extension.label.messages")
      return HostApplicationInfo("com.apple.MobileSMS", displayName, false, "")
    }
    return null
  }
}
