/*
 * Reads the generated interface text of a library module through SourceKit on a background worker,
 * so that concurrent requests for the same module share one pending task. invokeReadingAndWait
 * gets or starts that task through getReadingTask, which keys pending futures by ModuleInfo in a
 * map guarded by its own lock. doReadModule runs the query, writes the text to the cache when a
 * cache directory is given and the text is not empty, and removes its own map entry when it
 * finishes, so a later request starts a fresh read. Callers turn the text into a
 * SwiftLibraryModuleFile, and NO_MODULE marks a module that SourceKit could not load.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.sourcekitd.SourceKitException;
import com.jetbrains.swift.sourcekitd.SourceKitService;
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftModuleReader<Configuration extends OCResolveConfiguration> {

  /**
   * Modules whose generated text is expected to be a lone newline; isEmptyContents does not report
   * such text as empty for them.
   */
  protected static final Set<String> KNOWN_MODULES_WITH_EMPTY_CONTENTS = ContainerUtil.newHashSet(
    "CoreFoundation.CFAvailability", "Metal.MTLDefines", "MetalKit.MTKDefines", "ModelIO.ModelIOExports",
    "QuartzCore.CIColor", "QuartzCore.CIContext", "QuartzCore.CIFilter", "QuartzCore.CIFilterGenerator", "QuartzCore.CIFilterShape",
    "QuartzCore.CIImage", "QuartzCore.CIImageAccumulator", "QuartzCore.CIImageProvider", "QuartzCore.CIKernel", "QuartzCore.CIPlugIn",
    "QuartzCore.CIPlugInInterface", "QuartzCore.CIRAWFilter", "QuartzCore.CISampler", "QuartzCore.CIVector", "QuartzCore.CVBase",
    "QuartzCore.CVBuffer", "QuartzCore.CVDisplayLink", "QuartzCore.CVHostTime", "QuartzCore.CVImageBuffer", "QuartzCore.CVOpenGLBuffer",
    "QuartzCore.CVOpenGLBufferPool", "QuartzCore.CVOpenGLTexture", "QuartzCore.CVOpenGLTextureCache", "QuartzCore.CVPixelBuffer",
    "QuartzCore.CVPixelBufferPool", "QuartzCore.CVPixelFormatDescription", "QuartzCore.CVReturn", "QuartzCore.CoreAnimation",
    "QuartzCore.CoreImage", "QuartzCore.CoreVideo", "QuartzCore.QuartzCore"
  );
  /**
   * Compared by reference in createSwiftLibraryModule, so only this exact constant returned by
   * doReadModule is recognized, not an equal string built elsewhere.
   */
  protected static final String NO_MODULE = "no_module";

  /**
   * Null text counts as empty. For an expected-empty module the result is always false, so its
   * lone "\n" is kept; otherwise only text equal to exactly "\n" counts as empty. For example,
   * "CoreFoundation.CFUtilities" with text "\n" gives false on platform "macosx" and true on
   * "iphoneos".
   */
  @Contract("_, null -> true")
  protected boolean isEmptyContents(@NotNull ModuleInfo info, @Nullable String text) {
    if (text == null) return true;

    String module = info.getName();
    boolean isModuleShouldBeEmpty = KNOWN_MODULES_WITH_EMPTY_CONTENTS.contains(module);
    SdkInfo sdk = info.getSdkInfo();
    // The two platform-dependent modules are recognized only when SDK info is present; without it
    // they fall through to the plain "\n" check.
    if (sdk != null && !isModuleShouldBeEmpty) {
      isModuleShouldBeEmpty = module.equals("CoreFoundation.CFURLAccess") && !"watchos".equals(sdk.getPlatform()) ||
                              module.equals("CoreFoundation.CFUtilities") && "macosx".equals(sdk.getPlatform());
    }

    if (isModuleShouldBeEmpty) {
      // Unexpected text for an expected-empty module is only logged; the result stays false.
      if (!text.equals("\n")) {
        OCLog.LOG.debug("Module content is not empty, module=" + module + ", sdk=" + info.getSdkInfo());
      }
      return false;
    }
    else {
      // XCTest is exempt only from the log message; "\n" still counts as empty for it.
      if (!"XCTest".equals(module) && text.equals("\n")) {
        OCLog.LOG.debug("Module content is empty, module=" + module + ", sdk=" + info.getSdkInfo());
      }
      return text.equals("\n");
    }
  }

  @Nullable
  public abstract VirtualFile readModule(@NotNull Configuration configuration, @NotNull String moduleName);

  protected final @NotNull SwiftModuleIOCache myIOCache;

  public static SwiftModuleReader getInstance() {
    return ServiceManager.getService(SwiftModuleReader.class);
  }

  /**
   * In-flight reads keyed by module, guarded by synchronizing on this map; each entry is removed
   * in doReadModule's finally block.
   */
  private final @NotNull Map<ModuleInfo, Future<String>> myReadingModules = new HashMap<>();
  private final @NotNull AsyncWorker<String> myWorker = new AsyncWorker<>();

  public SwiftModuleReader(@NotNull SwiftModuleIOCache ioCache) {
    myIOCache = ioCache;
  }

  /**
   * Returns null both for the NO_MODULE marker and for null or blank text, so callers get a module
   * file only for real content.
   */
  protected static @Nullable SwiftLibraryModuleFile createSwiftLibraryModule(@NotNull ModuleInfo moduleInfo, @Nullable CharSequence text) {
    if (text == NO_MODULE) {
      return null;
    }
    if (!StringUtil.isEmptyOrSpaces(text)) {
      return new SwiftLibraryModuleFile(moduleInfo, text);
    }
    return null;
  }

  /**
   * Waits in 100 ms slices so that ProgressManager.checkCanceled can throw
   * ProcessCanceledException between waits. An interrupt is also turned into a cancellation, and a
   * failure inside the task is logged and yields null. Leaving by cancellation does not cancel the
   * shared future, which keeps running for other waiters.
   */
  protected @Nullable String invokeReadingAndWait(@NotNull ModuleInfo module, @NotNull List<String> args, @Nullable File cacheDir) {
    Future<String> future = getReadingTask(module, args, cacheDir);

    // poll the task so that cancellation of the current progress is noticed
    while (true) {
      try {
        return future.get(100, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e) {
        throw new ProcessCanceledException(e);
      }
      catch (ExecutionException e) {
        OCLog.LOG.error(e);
        return null;
      }
      catch (TimeoutException e) {
        ProgressManager.checkCanceled();
      }
    }
  }

  /**
   * The lookup and the insert happen under one lock, so two threads asking for the same module get
   * the same future instead of starting two reads.
   */
  private @NotNull Future<String> getReadingTask(@NotNull ModuleInfo module, @NotNull List<String> args, @Nullable File cacheDir) {
    synchronized (myReadingModules) {
      Future<String> future = myReadingModules.get(module);
      if (future == null) {
        future = myWorker.executeAsynchronously(() -> doReadModule(module, args, cacheDir));
        myReadingModules.put(module, future);
      }
      return future;
    }
  }

  /**
   * Makes at most two attempts. An ExecutionException from the SourceKit call, or a
   * SourceKitException that is neither kind 1 nor a load failure, moves on to the next attempt.
   * Kind 1 returns null at once, and a "Could not load module" message returns NO_MODULE. If no
   * SourceKit service is available, text stays null and is returned without caching.
   */
  private @Nullable String doReadModule(@NotNull ModuleInfo module, @NotNull List<String> args, @Nullable File cacheDir) {
    SdkInfo sdkInfo = module.getSdkInfo();
    try {
      for (int i = 0; i < 2; i++) {
        OCLog.LOG.debug("read module " + module.getName());

        String text = null;
        try {
          try {
            // Modules without SDK info are read with the default Swift version.
            Version version = sdkInfo == null
                              ? SwiftCompilerSettings.getDefaultSwiftVersion()
                              : sdkInfo.getSwiftVersion();

            SourceKitService sourceKit = SourceKitServiceManager.Companion.getInstance().getSourceKit(version);
            if (sourceKit != null) {
              text = sourceKit.getModuleText(module.getName(), args);
            }
          }
          catch (ExecutionException e) {
            OCLog.LOG.error(e);
            continue;
          }

          // isEmptyContents is true for null, so a failed read is never written to the cache.
          if (cacheDir != null && !isEmptyContents(module, text)) {
            SwiftModuleIOCache.getInstance().doCache(module, text, cacheDir);
          }

          return text;
        }
        catch (SourceKitException e) {
          if (e.getErrorKind() == 1) {
            OCLog.LOG.debug("SourceKit crashed on module " + module.getName());
            return null;
          }
          else {
            String error = e.getMessage();
            if (error != null && error.startsWith("Could not load module")) {
              return NO_MODULE;
            }
            if (!StringUtil.isEmptyOrSpaces(error)) {
              OCLog.LOG.debug("swift-read-module " + module.getName() + "): " + error);
            }
          }
        }
      }

      OCLog.LOG.debug("Stop retrieving " + module.getName());
      return null;
    }
    finally {
      // This runs on every exit, including exceptions, so a failed read does not stay in the map
      // and block later attempts.
      synchronized (myReadingModules) {
        myReadingModules.remove(module);
      }
    }
  }
}
