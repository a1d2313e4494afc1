/*
 * Supplies the Objective-C annotator with three rules: which files get highlighted, whether a
 * symbol's minimum OS version is met by the build configuration's deployment target, and how an
 * implicitly declared instance variable behind a synthesized property is reported and fixed.
 * Availability checks run from checkAvailability through isSymbolAvailable into isVersionAllowed
 * and convertVersion, which turns both dotted deployment targets and packed numeric versions into
 * comparable Version objects. The only shared state is a static thread-safe set of version strings
 * treated as not comparable, and it grows whenever a string fails to parse.
 */
package com.jetbrains.objc.daemon;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.util.containers.ConcurrentHashSet;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;
import com.jetbrains.cidr.coredata.CoreDataModelFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.objc.OCLog;
import com.jetbrains.objc.inspections.OCInspections;
import com.jetbrains.objc.preprocessor.OCInclusionContextUtil;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.quickfixes.OCCreateNewDefinitionIntentionAction;
import com.jetbrains.objc.settings.OCCodeStyleSettings;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.workspace.OCResolveConfiguration;
import com.jetbrains.objc.workspace.OCWorkspaceManager;
import com.jetbrains.objc.workspace.compiler.OCCompilerHelper;

import java.util.Arrays;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAppCodeAnnotatorHelper implements OCAnnotatorHelper {
  /**
   * Versions that convertVersion maps straight to null, so they never block a symbol; it starts
   * with the three marker values and gains each string that failed to parse.
   */
  private static Set<String> naVersions = new ConcurrentHashSet<String>();

  static {
    naVersions.addAll(Arrays.asList(new String[]{"unknown", "__IPHONE_NA", "__MAC_NA"}));
  }

  @Override
  public boolean shouldHighlight(@NotNull PsiFile file) {
    VirtualFile vf = file.getVirtualFile();
    // Checked before the workspace test, so a main pod file is highlighted even when it is outside
    // the project.
    if (CocoaPodsUtils.isMainPodFile(file)) return true;

    // Only files on the local file system that the workspace does not list are skipped; a null
    // virtual file passes this check.
    if (vf != null && vf.isInLocalFileSystem() && !OCWorkspaceManager.getWorkspace(file.getProject()).isInProject(vf)) {
      return false;
    }

    if (vf != null && CoreDataModelFileType.isCoreDataModelFile(vf)) {
      return false;
    }

    String fileName = file.getName();
    AppleFileType appleFileType = AppleFileTypeManager.getInstance().findFileTypeByFilename(fileName);
    // A name with no known Apple file type is highlighted; a known type only when it is text and
    // not a plist.
    return appleFileType == null || appleFileType.isTextFile() && !appleFileType.isPlist();
  }

  @Override
  public String checkAvailability(@NotNull OCSymbol symbolToCheck, @NotNull OCResolveConfiguration configuration) {
    // A null result means no availability problem is reported, which is also the answer for any
    // non-Xcode configuration.
    if (!(configuration instanceof XCBuildConfiguration)) return null;
    XCBuildConfiguration buildConfiguration = (XCBuildConfiguration)configuration;

    if (!isSymbolAvailable(buildConfiguration, symbolToCheck)) {
      // Produces messages like "<Kind name> is not available for the deployment target 8.0 in
      // 'App'", dropping the target or target-name parts when they are null.
      StringBuilder sb = new StringBuilder(symbolToCheck.getNameWithKindUppercase());
      sb.append(" is not available for the deployment target");

      final String deploymentTarget = buildConfiguration.getDeploymentTarget();
      if (deploymentTarget != null) {
        sb.append(" ").append(deploymentTarget);
      }
      final PBXTarget target = buildConfiguration.getTarget();
      if (target != null) {
        sb.append(" in '").append(target.getName()).append("'");
      }

      return sb.toString();
    }

    return null;
  }

  private static boolean isSymbolAvailable(@NotNull XCBuildConfiguration configuration, @NotNull OCSymbol<?> symbol) {
    String minIphoneOsVersion = null;
    String minMacOsVersion = null;

    // When several attributes share a prefix, the last one in iteration order wins.
    for (String attribute : symbol.getAttributes()) {
      if (attribute.startsWith("__min_ios_version_")) {
        minIphoneOsVersion = attribute.substring("__min_ios_version_".length());
      }
      if (attribute.startsWith("__min_macos_version_")) {
        minMacOsVersion = attribute.substring("__min_macos_version_".length());
      }
    }

    // subscripting methods have fixed minimum versions
    String name = symbol.getName();
    // These names override any attribute values, using the packed form that convertVersion reads:
    // "40000" becomes 40.0.0, equal to iOS "4.0", and "1060" becomes 10.60.0, equal to macOS
    // "10.6".
    if ("objectAtIndexedSubscript:".equals(name) || "setObject:atIndexedSubscript:".equals(name) ||
        "objectForKeyedSubscript:".equals(name) || "setObject:forKeyedSubscript:".equals(name)) {
      minIphoneOsVersion = "40000";
      minMacOsVersion = "1060";
    }

    // With no minimum for either OS, or no project, the symbol counts as available.
    if ((minIphoneOsVersion == null && minMacOsVersion == null) ||
        symbol.getProject() == null) {
      return true;
    }

    String deploymentTarget = configuration.getDeploymentTarget();

    AppleSdk sdk = configuration.getBaseSdk();
    // An unknown SDK, like the default branch for other platforms, never blocks a symbol.
    if (sdk == null) {
      return true;
    }
    switch (sdk.getPlatform().getType()) {
      case IOS_SIMULATOR:
      case IOS:
        // The simulator is checked against the iOS minimum, the same as a device.
        return isVersionAllowed(deploymentTarget, minIphoneOsVersion, false);
      case MACOS:
        return isVersionAllowed(deploymentTarget, minMacOsVersion, true);
      default:
        return true;
    }
  }

  @Override
  public void checkDynamicIVar(@NotNull final OCAnnotator annotator,
                               @NotNull final OCSynthesizeProperty property,
                               @NotNull final OCPropertySymbol propertySymbol,
                               @NotNull final OCReferenceElement ivarRef) {
    String message = "Implicit declaration of instance variable '" + ivarRef.getCanonicalText() + "'";

    Annotation annotation;
    OCResolveConfiguration configuration = OCInclusionContextUtil.getActiveConfiguration(property.getContainingOCFile());
    // Only Xcode configurations can report a legacy-runtime architecture; any other configuration
    // takes the warning path.
    ArchitectureValue legacyRuntime = configuration instanceof XCBuildConfiguration ? ((XCBuildConfiguration)configuration).findLegacyRuntime() : null;
    if (legacyRuntime != null) {
      // Under the legacy runtime an implicit ivar is an error; otherwise it is a weak warning tied
      // to the ImplicitDeclarationOfIvar inspection.
      annotation = annotator.addErrorAnnotation(ivarRef, "CIDR", message + " is not supported in legacy runtime (for architecture '" + legacyRuntime.getId() + "')");
    }
    else {
      annotation = annotator.addWarningAnnotation(ivarRef, OCInspections.ImplicitDeclarationOfIvar.class, "CIDR", message, ProblemHighlightType.WEAK_WARNING);
    }

    // The new ivar goes in the main interface unless the compiler allows ivars in the
    // implementation and the style settings ask for that; missing settings count as asking for it.
    OCClassSymbol clazz = propertySymbol.getParent().getMainInterface();
    if (OCCompilerHelper.supportsIvarsInImplementation()) {
      OCCodeStyleSettings settings = CodeStyleSettingsManager.getSettings(property.getProject()).getCustomSettings(OCCodeStyleSettings.class);
      if (settings == null || settings.PUT_IVARS_TO_IMPLEMENTATION) {
        clazz = propertySymbol.getParent().getMainImplementation();
      }
    }

    // The same create-definition fix is attached whether the annotation is an error or a warning,
    // using the reference's text as the ivar name and the property's resolved type.
    annotator.registerQuickFix(annotation, new OCCreateNewDefinitionIntentionAction(
      OCSymbolKind.INSTANCE_VARIABLE, property, propertySymbol, clazz, ivarRef.getCanonicalText(), propertySymbol.getResolvedType(), false));
  }

  /**
   * Anything missing or unparseable counts as allowed, so only two valid versions can fail the
   * check. Example: target "8.3" gives 80.30.0 and minimum "80000" gives 80.0.0, so the target is
   * allowed.
   */
  public static boolean isVersionAllowed(@Nullable String deploymentTarget, @Nullable String minVersion, boolean macOs) {
    if (StringUtil.isEmptyOrSpaces(deploymentTarget)) return true;
    if (StringUtil.isEmptyOrSpaces(minVersion)) return true;

    Version target = convertVersion(deploymentTarget, macOs);
    Version min = convertVersion(minVersion, macOs);

    if (target == null || min == null) return true;

    return target.compareTo(min) >= 0;
  }

  @Nullable
  public static Version convertVersion(@NotNull String version, boolean macOs) {
    // Marker values and strings that failed before return null here without logging again.
    if (naVersions.contains(version)) return null;

    String major = null;
    String minor = null;
    String patch = null;

    // Without a dot the string is read as packed digits whose layout depends on the platform.
    int index1 = version.indexOf('.');
    if (index1 == -1) {
      if (macOs) {
        if (version.length() == 4) {
          // 1010 -> 10.10.0
          major = version.substring(0, 2);
          minor = version.substring(2, 4);
        }
        else if (version.length() == 6) {
          // 101300 -> 10.130.0
          major = version.substring(0, 2);
          minor = version.substring(2, 5);
          patch = version.substring(5, 6);
        }
      }
      else {
        // Packed iOS values of any other length, and macOS values other than 4 or 6 digits, leave
        // major null and fall through to the failure path.
        if (version.length() == 5) {
          // 80300 -> 80.30.0
          major = version.substring(0, 2);
          minor = version.substring(2, 4);
          patch = version.substring(4, 5);
        }
      }
    }
    else {
      // For iOS the major gets a trailing zero and the minor always does, so "8.3" becomes
      // 80.30.0, matching packed "80300". Text after a second dot is the patch as is, so "8.3.1"
      // becomes 80.30.1.
      major = version.substring(0, index1) + (macOs ? "" : "0");
      int index2 = version.indexOf('.', index1 + 1);
      if (index2 > 0) {
        minor = version.substring(index1 + 1, index2) + "0";
        patch = version.substring(index2 + 1);
      }
      else {
        minor = version.substring(index1 + 1) + "0";
      }
    }

    try {
      // Every branch that sets major also sets minor, so minor is never null here.
      if (major != null) {
        return new Version(Integer.parseInt(major), Integer.parseInt(minor), patch != null ? Integer.parseInt(patch) : 0);
      }
    }
    catch (NumberFormatException ignored) { }

    naVersions.add(version);

    OCLog.LOG.error("Invalid " + (macOs ? "MacOS" : "iOS") + " version format: " + version);
    return null;
  }
}
