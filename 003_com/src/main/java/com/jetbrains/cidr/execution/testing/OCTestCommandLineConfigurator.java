package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.execution.AppCodeInstaller;
import com.jetbrains.cidr.execution.CidrExecUtil;
import com.jetbrains.cidr.execution.CidrProgramParameters;
import com.jetbrains.cidr.execution.OCCommandLineConfigurator;
import com.jetbrains.cidr.execution.OCInstaller;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceUtil;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorRuntime;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command line of an XCTest run. Without a test host the installer's executable is the xctest runner, which gets
 * the scope ({@code -XCTest All} or {@code Suite/test,...}) and the bundle as its arguments. With a test host the host
 * is launched with the bundle injected into it: the injection library, the host, the bundle, the session and a
 * temporary test configuration (bundle, session, product module, tests to run, UI testing) go into its environment.
 * XCTest comes from the platform's developer folder (its iOS support folder on Mac Catalyst); a simulator run gets the
 * simulator runtime's root, a device run gets the bundle and the configuration copied into the host app's container.
 */
public abstract class OCTestCommandLineConfigurator extends OCCommandLineConfigurator {
  @Nullable private final String myBuildPath;
  @NotNull private final String myProductFileName;
  @Nullable private final File myTestHost;
  @NotNull private final String myTestBundle;
  private final boolean myUITest;
  @NotNull private final CidrTestScope myTestScope;
  @NotNull private final UUID mySessionIdentifier;
  private final boolean myMacCatalyst;

  public OCTestCommandLineConfigurator(@NotNull OCInstaller installer,
                                       @NotNull CidrProgramParameters appParameters,
                                       @NotNull ApplePlatform platform,
                                       @NotNull ArchitectureValue runArchitecture,
                                       @Nullable String buildPath,
                                       @NotNull String productFileName,
                                       @Nullable File testHost,
                                       @NotNull String testBundle,
                                       boolean uiTest,
                                       @NotNull CidrTestScope testScope,
                                       @NotNull UUID sessionIdentifier,
                                       boolean macCatalyst) {
    super(installer.getProject(), appParameters, platform, runArchitecture, buildPath, installer.isRunWithArch(),
          AppCodeInstaller.SKIP_OS_ACTIVITY_DT_OVERRIDE.get(installer.getEnvironment()) == Boolean.TRUE);
    myBuildPath = buildPath;
    myProductFileName = productFileName;
    myTestHost = testHost;
    myTestBundle = testBundle;
    myUITest = uiTest;
    myTestScope = testScope;
    mySessionIdentifier = sessionIdentifier;
    myMacCatalyst = macCatalyst;
  }

  @Override
  protected void configParams(@NotNull GeneralCommandLine cl) throws ExecutionException {
    Map<String, String> env = cl.getEnvironment();
    // Mac Catalyst runs on the Mac with the iOS flavour of XCTest
    String developer = myMacCatalyst ? "Developer/iOSSupport" : "Developer";
    CidrExecUtil.appendSearchPath(env, "DYLD_FRAMEWORK_PATH", myBuildPath);
    CidrExecUtil.appendSearchPath(env, "DYLD_FRAMEWORK_PATH", myPlatform.getRootSubFilePath(developer + "/Library/Frameworks"));
    CidrExecUtil.appendSearchPath(env, "DYLD_LIBRARY_PATH", myBuildPath);
    CidrExecUtil.appendSearchPath(env, "DYLD_LIBRARY_PATH", myPlatform.getRootSubFilePath(developer + "/usr/lib"));
    if (myPlatform.isSimulator() && !myMacCatalyst) {
      env.put("DYLD_ROOT_PATH", getSimulator().getRootSubFilePath("Contents/Resources/RuntimeRoot"));
    }

    if (myTestHost == null) {
      // the xctest runner loads the bundle: the scope, then the bundle last
      cl.addParameters("-XCTest", getScopeArgument(), myTestBundle);
      return;
    }

    File configuration = writeTestConfiguration();
    env.put("XCTestSessionIdentifier", mySessionIdentifier.toString());
    if (myPlatform.isDevice() && !myMacCatalyst) {
      // the host app on the device reads the bundle and the configuration from its container's tmp folder
      AMDevice device = getDevice();
      String bundleId = OCInstaller.getBundleId(myTestHost.getParentFile());
      AMDeviceUtil.transferPathToApplicationBundle(device, myTestBundle, "/tmp", bundleId);
      AMDeviceUtil.transferPathToApplicationBundle(device, configuration.getPath(), "/tmp", bundleId);
      String tmp = AMDeviceUtil.getHomeDirFromAppEnvironment(cl) + "/tmp/";
      env.put("DYLD_INSERT_LIBRARIES", "/Developer/usr/lib/libXCTestBundleInject.dylib");
      env.put("XCInjectBundleInto", cl.getExePath());
      env.put("XCTestBundlePath", tmp + myProductFileName);
      env.put("XCTestConfigurationFilePath", tmp + configuration.getName());
    }
    else {
      env.put("DYLD_INSERT_LIBRARIES", myPlatform.getRootSubFilePath(developer + "/usr/lib/libXCTestBundleInject.dylib"));
      env.put("XCInjectBundleInto", myTestHost.getPath());
      env.put("XCTestBundlePath", myTestBundle);
      env.put("XCTestConfigurationFilePath", configuration.getPath());
    }
  }

  /** {@code All}, or the scope's suites and tests ({@code Suite} or {@code Suite/test}) separated by commas. */
  @NotNull
  private String getScopeArgument() {
    List<String> patterns = myTestScope.getAsPatternList();
    return patterns.isEmpty() ? "All" : StringUtil.join(patterns, ",");
  }

  /** Writes the run's test configuration (an XML property list) into the temporary configuration folder. */
  @NotNull
  private File writeTestConfiguration() throws ExecutionException {
    Plist plist = new Plist();
    plist.put("sessionIdentifier", mySessionIdentifier.toString());
    plist.put("testBundlePath", myTestBundle);
    String moduleName = getProductModuleName();
    if (moduleName != null) {
      plist.put("productModuleName", moduleName);
    }
    if (!myTestScope.getAsPatternList().isEmpty()) {
      plist.put("testsToRun", myTestScope.getAsPatternList());
    }
    plist.put("initializeForUITesting", myUITest);
    File file = new File(getTempConfigurationDir(), FileUtil.getNameWithoutExtension(myProductFileName) + "-" + mySessionIdentifier + ".xctestconfiguration");
    try {
      new XMLPlistDriver().write(plist, file);
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot write the test configuration " + file + ": " + e.getMessage(), e);
    }
    return file;
  }

  /** The folder the test configuration is written to. */
  @NotNull
  protected File getTempConfigurationDir() {
    return new File(System.getProperty("java.io.tmpdir"));
  }

  /** The runtime of the simulator a simulator run goes to. */
  @NotNull
  protected abstract SimulatorRuntime getSimulator() throws ExecutionException;

  /** The device a device run goes to. */
  @NotNull
  protected abstract AMDevice getDevice() throws ExecutionException;

  /** The module name of the tested product (the tests' {@code @testable import}), when known. */
  @Nullable
  protected abstract String getProductModuleName();
}
