/*
 * Launches OCUnit or XCTest test bundles, either through a standalone test runner when no host
 * application is given or by injecting the bundle into a host application. The constructor picks
 * the executable: the host itself, or a runner path chosen by platform and test kind.
 * createCommandLineBuilder returns a configurator whose configParams sets the executable,
 * arguments and environment variables just before launch. On iOS devices, configParams copies the
 * product bundle, an XCTest framework and an injection framework into the host app's /tmp.
 * getTestScopeArguments turns the test scope into either a flag plus scope name or an XCTest scope
 * plist, which is copied to the device when needed.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.SimpleProgramParameters;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.AppCodeCommandLineConfigurator;
import com.jetbrains.cidr.execution.AppCodeInstaller;
import com.jetbrains.cidr.execution.AppCodeRunConfiguration;
import com.jetbrains.cidr.execution.AppCodeRunConfigurationType;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.CidrCommandLineConfigurator;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceUtil;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AppCodeOCUnitTestBundleInstaller extends AppCodeInstaller {

    @NotNull
    private final CidrTestScope testScope;
    @Nullable
    private final File testHost;
    /**
     * Taken from the build configuration once, at construction, and reused by getBinaryFiles and
     * configParams.
     */
    private final String productFilePath;
    private final File executableFile;

    public AppCodeOCUnitTestBundleInstaller(
        @NotNull AppCodeTestRunConfiguration runConfiguration,
        @NotNull ExecutionEnvironment env,
        @NotNull BuildConfiguration buildConfig,
        @Nullable File testHost,
        boolean runWithArch,
        @NotNull SimpleProgramParameters params,
        @NotNull CidrTestScope testScope
    ) throws ExecutionException {
        // Without a host, the working directory is null and the executable is the runner path, so
        // for device platforms getTestRunnerPath throws here already; with a host, its parent
        // directory is the working directory and the host is the executable.
        super(runConfiguration, env, buildConfig,
              testHost == null ? null : testHost.getParentFile(),
              testHost == null ? new File(getTestRunnerPath(buildConfig)) : testHost,
              runWithArch,
              params);

        this.testScope = testScope;
        this.testHost = testHost;
        this.productFilePath = buildConfig.getProductFilePath();
        this.executableFile = buildConfig.getExecutableFile();
    }

    @NotNull
    @Override
    protected List<File> getBinaryFiles() {
        // Host first, then the product executable unless it is the same file as the host; null
        // entries are skipped, so with no host and executable X the list is just [X].
        final List<File> runFiles = new ArrayList<>();
        ContainerUtil.addIfNotNull(runFiles, testHost);
        if (!FileUtil.filesEqual(testHost, executableFile)) {
            ContainerUtil.addIfNotNull(runFiles, executableFile);
        }
        return runFiles;
    }

    @NotNull
    @Override
    protected CidrCommandLineConfigurator createCommandLineBuilder() {
        return new AppCodeCommandLineConfigurator(myBuildConfiguration, myRunWithArch, myAppParameters) {
            @Override
            protected void configParams(@NotNull GeneralCommandLine cl) throws ExecutionException {
                // The run configuration type is checked against the destination before anything on
                // the command line is changed, so an incompatible target fails without partial
                // setup.
                final ApplePlatform platform = AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration.getPlatform();
                final AppCodeRunConfigurationType type = AppCodeOCUnitTestBundleInstaller.this.myRunConfiguration.getType();
                if (!type.isCompatibleWith(AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration.getDestination())) {
                    throw AppCodeRunConfiguration.unsupportedPlatform(type, platform);
                }

                final Map<String, String> environment = cl.getEnvironment();
                // Default fallback framework path under the Xcode directory; the branches below
                // may replace it or set it to null.
                String fwPackage = Xcode.getSubFilePath("/Library/Frameworks");
                final boolean xcTest = isXCTest(AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration);

                // No host means a logic test run directly by the test runner.
                if (testHost == null) {
                    if (platform.isMacOS()) {
                        // A missing GCC_ENABLE_OBJC_GC setting counts the same as "unsupported"
                        // and sets OBJC_DISABLE_GC=YES.
                        String gcMode = AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration.getBuildSetting("GCC_ENABLE_OBJC_GC").getString();
                        if (gcMode == null || "unsupported".equals(gcMode)) {
                            environment.put("OBJC_DISABLE_GC", "YES");
                        }
                    }
                    else if (platform.isIOSSimulator()) {
                        // From Xcode 6 on, frameworks come from the platform root; older versions
                        // take them from the SDK directory.
                        fwPackage = Xcode.getVersion().isOrGreaterThan(6)
                                    ? platform.getRootSubFilePath("/Developer/Library/Frameworks")
                                    : AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration.getSdk().getSubFilePath("Developer/Library/Frameworks");
                    }
                    else {
                        // Logic tests without a host are run only on macOS or the simulator.
                        throw AppCodeRunConfiguration.unsupportedPlatform(type, platform);
                    }

                    cl.setExePath(getTestRunnerPath(AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration));
                    cl.addParameters("-NSTreatUnknownArgumentsAsOpen", "NO", "-ApplePersistenceIgnoreState", "YES");

                    // Scope arguments go before the bundle path, so the product bundle is always
                    // the last argument.
                    cl.addParameters(getTestScopeArguments(cl));
                    cl.addParameter(productFilePath);
                }
                else {
                    String injectLibrary = null;
                    String injectBundle;
                    String injectBundleInto;

                    // On a device, the bundle id read from the host's Info.plist selects which
                    // installed app's /tmp receives the product bundle.
                    if (platform.isIOSDevice()) {
                        final String productFileName = AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration.getProductFileName();
                        final String bundleId = getBundleId(testHost);
                        final AMDevice dev = AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration.getDestination().getIOSDeviceSafe();
                        AMDeviceUtil.transferPathToApplicationBundle(dev, AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration.getProductFilePath(), "/tmp", bundleId);

                        // The host executable is whatever the command line already points to, so
                        // this must be read before any change to the exe path.
                        injectBundleInto = cl.getExePath();
                        String homeDir = AMDeviceUtil.getHomeDirFromAppEnvironment(cl);
                        injectLibrary = "/Developer/Library/PrivateFrameworks/DevToolsBundleInjection.framework/DevToolsBundleInjection";
                        // For example, home directory /var/app and product Foo.xctest give
                        // /var/app/tmp/Foo.xctest as the bundle path on the device.
                        injectBundle = new File(homeDir + "/tmp/" + productFileName).getAbsolutePath();

                        if (Xcode.getVersion().isOrGreaterThan(6)) {
                            File xcTestFw = null;

                            try {
                                // The signed XCTest copy is a local temporary file; the finally
                                // block deletes it whether or not the transfer succeeds.
                                xcTestFw = createSignedFramework(AppCodeOCUnitTestBundleInstaller.this.myBuildConfiguration,
                                                                 platform.getRootSubFile("Developer/Library/Frameworks/XCTest.framework"),
                                                                 "XCTest");
                                AMDeviceUtil.transferPathToApplicationBundle(dev, xcTestFw.getAbsolutePath(), "/tmp", bundleId);
                            }
                            finally {
                                if (xcTestFw != null) {
                                    //noinspection ResultOfMethodCallIgnored
                                    FileUtil.delete(xcTestFw);
                                }
                            }

                            final File bundleInjectionFw =
                              platform.getRootSubFile("Developer/Library/PrivateFrameworks/IDEBundleInjection.framework");
                            AMDeviceUtil.transferPathToApplicationBundle(dev, bundleInjectionFw.getAbsolutePath(), "/tmp", bundleId);
                            // Colon-separated search path: the app's /tmp (holding the copied
                            // frameworks) first, then the device's system frameworks directory.
                            fwPackage = homeDir + "/tmp:/Developer/Library/Frameworks";
                        }
                    }
                    else {
                        // macOS runs the host binary itself, while the simulator gets the host's
                        // bundle directory as exe path and, by default, no fallback framework
                        // path.
                        if (platform.isMacOS()) {
                            injectLibrary = Xcode.getSubFilePath("Library/PrivateFrameworks/IDEBundleInjection.framework/IDEBundleInjection");
                            cl.setExePath(testHost.getPath());
                        }
                        else if (platform.isIOSSimulator()) {
                            injectLibrary =
                                    platform.getRootSubFilePath("/Developer/Library/PrivateFrameworks/IDEBundleInjection.framework/IDEBundleInjection");
                            fwPackage = null;
                            cl.setExePath(testHost.getParent());
                        }
                        injectBundleInto = testHost.getPath();
                        injectBundle = productFilePath;

                        // XCTest on Xcode 6 or later overrides the path chosen above, including
                        // the null set for the simulator.
                        if (xcTest && Xcode.getVersion().isOrGreaterThan(6)) {
                            fwPackage = platform.getRootSubFilePath("/Developer/Library/Frameworks");
                        }
                    }

                    // These three variables name the library to load into the host, the executable
                    // to inject into and the test bundle to inject.
                    environment.put("DYLD_INSERT_LIBRARIES", injectLibrary);
                    environment.put("XCInjectBundleInto", injectBundleInto);
                    environment.put("XCInjectBundle", injectBundle);

                    // Unlike the logic-test branch, no bundle path argument is added; the bundle
                    // is given only through XCInjectBundle.
                    cl.addParameters(getTestScopeArguments(cl));
                }

                // Null only in the simulator host case without XCTest on Xcode 6 or later; the
                // variable is then left unset.
                if (fwPackage != null) {
                    environment.put("DYLD_FALLBACK_FRAMEWORK_PATH", fwPackage);
                }
            }
        };
    }

    @NotNull
    private static String getBundleId(@NotNull File testHost) throws ExecutionException {
        // Info.plist is looked up next to the host executable; an unreadable file or a missing
        // CFBundleIdentifier both end the launch with an ExecutionException.
        final File plistFile = new File(testHost.getParentFile(), "Info.plist");
        final Plist plist = PlistDriver.readAnyFormatSafe(plistFile);
        if (plist == null) {
            throw new ExecutionException("Cannot read " + plistFile);
        }

        String bundleId = plist.getString("CFBundleIdentifier");
        if (bundleId == null) {
            throw new ExecutionException("Cannot find CFBundleIdentifier in " + plistFile);
        }
        return bundleId;
    }

    @NotNull
    private List<String> getTestScopeArguments(@NotNull GeneralCommandLine cl) throws ExecutionException {
        final ApplePlatform platform = myBuildConfiguration.getPlatform();
        final String scopeString = testScope.toString();
        // A scope whose string is "All" runs every test and needs no scope file.
        final boolean isNaturalScope = "All".equals(scopeString);
        final boolean isXCTest = isXCTest(myBuildConfiguration);

        if (!isXCTest || isNaturalScope) {
            // For example, a SenTest run with scope "All" on the simulator without a host yields
            // ["-SenTest", "Self"]; with a host it yields ["-SenTest", "All"].
            final String scopeStringToRun = (testHost == null && isNaturalScope && platform.isIOSSimulator()) ? "Self" : scopeString;
            return Arrays.asList(isXCTest ? "-XCTest" : "-SenTest", scopeStringToRun);
        }

        try {
            // XCTest with a narrower scope is passed as a plist file instead of a scope string.
            File scopeFile = generateXCTestScopeFile();

            if (testHost != null && platform.isIOSDevice()) {
                // The scope file is renamed into a fresh temp directory so that the whole
                // directory can be copied into the app's /tmp on the device.
                File tempDir = FileUtil.createTempDirectory("TestScopeBundle", "");
                try {
                    File dstScopeFile = new File(tempDir, "TestScope.xctest.plist");
                    FileUtil.rename(scopeFile, dstScopeFile);

                    final AMDevice device = myBuildConfiguration.getDestination().getIOSDeviceSafe();
                    final String bundleId = getBundleId(testHost);
                    AMDeviceUtil.transferPathToApplicationBundle(device, tempDir.getAbsolutePath(), "/tmp", bundleId);

                    File tmpFolder = new File(AMDeviceUtil.getHomeDirFromAppEnvironment(cl));
                    // The returned path points to the device copy, home/tmp/<temp dir
                    // name>/TestScope.xctest.plist; the local temp directory is deleted in the
                    // finally block either way.
                    File deviceScopeFile = new File(tmpFolder,
                                                    "tmp/" + tempDir.getName() + "/" + dstScopeFile.getName());
                    scopeFile = deviceScopeFile;
                }
                finally {
                    //noinspection ResultOfMethodCallIgnored
                    FileUtil.delete(tempDir);
                }
            }

            return Arrays.asList("-XCTestScopeFile", scopeFile.getAbsolutePath());
        }
        catch (IOException e) {
            // Any IO failure while writing, moving or copying the scope file surfaces as an
            // ExecutionException.
            throw new ExecutionException("Unable to create XCTest scope file", e);
        }
    }

    @NotNull
    private File generateXCTestScopeFile() throws IOException {
        Plist plist = new Plist();
        // The plist stores XCTestInvertScope as true together with the string form of each scope
        // element.
        plist.put("XCTestInvertScope", true);
        plist.put("XCTestScope", ContainerUtil.map(testScope.getElements(), new Function<CidrTestScopeElement, String>() {
            @Override
            public String fun(CidrTestScopeElement element) {
                return element.toString();
            }
        }));

        // Named after the run configuration; the true flag asks FileUtil to delete the file when
        // the IDE exits.
        final File file = FileUtil.createTempFile(myRunConfiguration.getName(), ".plist", true);
        new XMLPlistDriver().write(plist, file);

        return file;
    }

    @NotNull
    private static String getTestRunnerPath(@NotNull BuildConfiguration buildConfig) throws ExecutionException {
        final boolean xcTest = isXCTest(buildConfig);
        switch (buildConfig.getPlatform().getType()) {
            case MACOS:
                String file = xcTest ? "usr/bin/xctest" : "Tools/otest";
                return Xcode.getSubFilePath(file);
            case IOS_SIMULATOR:
                String relFile = xcTest ? "Developer/usr/bin/xctest" : "Developer/usr/bin/otest";
                return buildConfig.getSdk().getSubFilePath(relFile);
            default:
                throw new ExecutionException(AppCodeBundle.message("run.deviceDoesNotSupportLogicTests"));
        }
    }

    private static boolean isXCTest(@NotNull final BuildConfiguration buildConfig) {
        // Reading the target from the build configuration runs inside a read action.
        return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
            @Override
            public Boolean compute() {
                return buildConfig.getTarget().isXCTestTests();
            }
        });
    }
}
