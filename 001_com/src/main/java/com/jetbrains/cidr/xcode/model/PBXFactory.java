/*
 * Creates model objects from the kind names found in isa attributes. A static table maps the
 * simple name of each registered class to that class. createObject calls the class's
 * PBXProjectFile constructor reflectively. An unregistered kind falls back to PBXUnsupportedTarget
 * or to a plain PBXObject. Every object created gets its isa attribute set to the requested kind.
 */
package com.jetbrains.cidr.xcode.model;

import gnu.trove.THashMap;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PBXFactory {
  /**
   * Keyed by Class.getSimpleName(), so a class is only found under its exact simple name. The
   * table is filled in the static block and only read afterwards.
   */
  private static final Map<String, Class> classesByKind = new THashMap<String, Class>();

  static {
    registerClasses(
      PBXProject.class,

      PBXFileReference.class,

      PBXGroup.class,
      PBXVariantGroup.class,
      XCVersionGroup.class,

      PBXContainerItemProxy.class,
      PBXReferenceProxy.class,

      PBXTarget.class,
      PBXNativeTarget.class,
      PBXLegacyTarget.class,
      PBXAggregateTarget.class,

      PBXTargetDependency.class,

      XCConfigurationList.class,
      XCBuildConfiguration.class,

      PBXBuildFile.class,

      PBXFrameworksBuildPhase.class,
      PBXSourcesBuildPhase.class,
      PBXResourcesBuildPhase.class,
      PBXCopyFilesBuildPhase.class,
      PBXShellScriptBuildPhase.class,
      PBXAppleScriptBuildPhase.class,
      PBXHeadersBuildPhase.class,
      PBXRezBuildPhase.class,

      PBXBuildRule.class,

      XCRemoteSwiftPackageReference.class,
      XCSwiftPackageProductDependency.class
    );
  }

  private PBXFactory() {}

  @NotNull
  public static PBXObject createObject(@NotNull String kind, @NotNull PBXProjectFile projectFile) {
    PBXObject pbxObject;
    final Class pbxClass = classesByKind.get(kind);
    if (pbxClass != null) {
      try {
        // getConstructor only finds public constructors. A missing one, or a failure inside it, is
        // rethrown as a RuntimeException.
        final Constructor constructor = pbxClass.getConstructor(PBXProjectFile.class);
        pbxObject = (PBXObject)constructor.newInstance(projectFile);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    } else if (kind.startsWith("PBX") && kind.endsWith("Target")) {
      pbxObject = new PBXUnsupportedTarget(projectFile);
    } else {
      pbxObject = new PBXObject(projectFile);
    }

    // Also set on the fallback objects, so the requested kind is kept even when the object's class
    // differs from it.
    pbxObject.setAttribute("isa", kind);
    return pbxObject;
  }

  private static void registerClasses(Class... pbxClasses) {
    for (Class pbxClass : pbxClasses) {
      // A second class with the same simple name would replace the first.
      classesByKind.put(pbxClass.getSimpleName(), pbxClass);
    }
  }
}
