/*
 * Decides whether a Swift module's loaded content counts as empty. A fixed list of modules, plus
 * two CoreFoundation submodules on certain platforms, are expected to be empty and are therefore
 * never reported as empty.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;

import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftEmptyModules {

  private static final Set<String> KNOWN_MODULES_WITH_EMPTY_CONTENTS = ContainerUtil.newHashSet(
    "CoreFoundation.CFAvailability",
    "Metal.MTLDefines",
    "MetalKit.MTKDefines",
    "ModelIO.ModelIOExports",
    "QuartzCore.CIColor",
    "QuartzCore.CIContext",
    "QuartzCore.CIFilter",
    "QuartzCore.CIFilterGenerator",
    "QuartzCore.CIFilterShape",
    "QuartzCore.CIImage",
    "QuartzCore.CIImageAccumulator",
    "QuartzCore.CIImageProvider",
    "QuartzCore.CIKernel",
    "QuartzCore.CIPlugIn",
    "QuartzCore.CIPlugInInterface",
    "QuartzCore.CIRAWFilter",
    "QuartzCore.CISampler",
    "QuartzCore.CIVector",
    "QuartzCore.CVBase",
    "QuartzCore.CVBuffer",
    "QuartzCore.CVDisplayLink",
    "QuartzCore.CVHostTime",
    "QuartzCore.CVImageBuffer",
    "QuartzCore.CVOpenGLBuffer",
    "QuartzCore.CVOpenGLBufferPool",
    "QuartzCore.CVOpenGLTexture",
    "QuartzCore.CVOpenGLTextureCache",
    "QuartzCore.CVPixelBuffer",
    "QuartzCore.CVPixelBufferPool",
    "QuartzCore.CVPixelFormatDescription",
    "QuartzCore.CVReturn",
    "QuartzCore.CoreAnimation",
    "QuartzCore.CoreImage",
    "QuartzCore.CoreVideo",
    "QuartzCore.QuartzCore"
  );

  @Contract("_, null -> true")
  public static boolean isEmptyContent(@NotNull ModuleInfo info, @Nullable SwiftModuleContent content) {
    // Null content always counts as empty, as the @Contract states.
    if (content == null) return true;

    String module = info.getName();
    boolean isModuleShouldBeEmpty = KNOWN_MODULES_WITH_EMPTY_CONTENTS.contains(module);

    SdkInfo sdk = info.getSdkInfo();
    // The CoreFoundation cases need SDK info: CFURLAccess is expected empty everywhere except
    // watchos, and CFUtilities only on macosx; without an SDK neither rule applies.
    if (sdk != null && !isModuleShouldBeEmpty) {
      isModuleShouldBeEmpty = module.equals("CoreFoundation.CFURLAccess") && !"watchos".equals(sdk.getPlatform()) ||
                              module.equals("CoreFoundation.CFUtilities") && "macosx".equals(sdk.getPlatform());
    }

    // Expected-empty modules always return false whatever they hold. For example,
    // QuartzCore.CIColor with empty content gives false, and non-empty content only adds a debug
    // log.
    if (isModuleShouldBeEmpty) {
      if (!content.isEmpty()) {
        OCLog.LOG.debug("Module content is not empty, module=" + module + ", sdk=" + info.getSdkInfo());
      }
      return false;
    }

    // Empty XCTest content is not logged but still returns true below.
    if (!"XCTest".equals(module) && content.isEmpty()) {
      OCLog.LOG.debug("Module content is empty, module=" + module + ", sdk=" + info.getSdkInfo());
    }

    return content.isEmpty();
  }
}
