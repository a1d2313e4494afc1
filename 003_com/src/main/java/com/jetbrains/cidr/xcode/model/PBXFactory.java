package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/** Creates the model object of a kind ({@code isa}); unknown kinds give plain objects (or unsupported targets). */
public final class PBXFactory {
  private static final Map<String, Function<PBXProjectFile, PBXObject>> CONSTRUCTORS = new HashMap<>();

  static {
    register("PBXProject", PBXProject::new);
    register("PBXFileReference", PBXFileReference::new);
    register("PBXGroup", PBXGroup::new);
    register("PBXVariantGroup", PBXVariantGroup::new);
    register("XCVersionGroup", XCVersionGroup::new);
    register("PBXContainerItemProxy", PBXContainerItemProxy::new);
    register("PBXReferenceProxy", PBXReferenceProxy::new);
    register("PBXTarget", PBXTarget::new);
    register("PBXNativeTarget", PBXNativeTarget::new);
    register("PBXLegacyTarget", PBXLegacyTarget::new);
    register("PBXAggregateTarget", PBXAggregateTarget::new);
    register("PBXTargetDependency", PBXTargetDependency::new);
    register("XCConfigurationList", XCConfigurationList::new);
    register("XCBuildConfiguration", XCBuildConfiguration::new);
    register("PBXBuildFile", PBXBuildFile::new);
    register("PBXFrameworksBuildPhase", PBXFrameworksBuildPhase::new);
    register("PBXSourcesBuildPhase", PBXSourcesBuildPhase::new);
    register("PBXResourcesBuildPhase", PBXResourcesBuildPhase::new);
    register("PBXCopyFilesBuildPhase", PBXCopyFilesBuildPhase::new);
    register("PBXShellScriptBuildPhase", PBXShellScriptBuildPhase::new);
    register("PBXAppleScriptBuildPhase", PBXAppleScriptBuildPhase::new);
    register("PBXHeadersBuildPhase", PBXHeadersBuildPhase::new);
    register("PBXRezBuildPhase", PBXRezBuildPhase::new);
    register("PBXBuildRule", PBXBuildRule::new);
    register("XCRemoteSwiftPackageReference", XCRemoteSwiftPackageReference::new);
    register("XCSwiftPackageProductDependency", XCSwiftPackageProductDependency::new);
  }

  private PBXFactory() {
  }

  private static void register(@NotNull String kind, @NotNull Function<PBXProjectFile, PBXObject> constructor) {
    CONSTRUCTORS.put(kind, constructor);
  }

  @NotNull
  public static PBXObject createObject(@NotNull String kind, @NotNull PBXProjectFile projectFile) {
    Function<PBXProjectFile, PBXObject> constructor = CONSTRUCTORS.get(kind);
    PBXObject object;
    if (constructor != null) object = constructor.apply(projectFile);
    else if (kind.startsWith("PBX") && kind.endsWith("Target")) object = new PBXUnsupportedTarget(projectFile);
    else object = new PBXObject(projectFile);
    // set after construction so every object, generic ones too, keeps its original kind
    object.setAttribute(PBXObject.ISA, kind);
    return object;
  }
}
