/*
 * Supplies Xcode-specific checks for the Objective-C annotator: it flags symbols whose minimum OS
 * version is above the target's deployment target, annotates instance variables implied by a
 * synthesized property and offers a fix that declares them, shapes resolve errors for key-value
 * coding key references, and reports the Clang version. Availability runs from checkAvailability
 * through isSymbolAvailable to isVersionAllowed, which uses convertVersion to turn dotted or
 * packed-digit strings into comparable Version values. A shared concurrent set holds version
 * strings treated as unknown, and each string that fails to parse is added to it.
 */
package com.jetbrains.cidr.lang.daemon;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.inspections.OCInspection;
import com.jetbrains.cidr.lang.inspections.OCInspections;
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCSynthesizeProperty;
import com.jetbrains.cidr.lang.quickfixes.OCCreateNewDefinitionIntentionAction;
import com.jetbrains.objc.resolve.references.kvc.KeyReference;
import com.jetbrains.cidr.lang.settings.OCCodeStyleSettings;
import com.jetbrains.cidr.lang.symbols.OCCompilationContext;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeaturesHelper;
import com.jetbrains.cidr.xcode.XcodeClang;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.Arrays;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAppCodeAnnotatorHelper implements OCAnnotatorHelper {
  /**
   * Returns a message when the symbol is unavailable for the configuration's deployment target,
   * and null when it is available or when either the build settings or the build configuration is
   * missing. The message names the version and the target only when both are known.
   */
  @Override
  @InspectionMessage
  public String checkAvailability(@NotNull OCSymbol symbolToCheck, @NotNull OCResolveConfiguration configuration) {
    final XcodeMetaData metaData = XcodeMetaData.getInstance(configuration);
    final XCBuildSettings buildSettings = metaData.getBuildSettings(configuration);
    final XCBuildConfiguration buildConfiguration = metaData.getBuildConfigurationFor(configuration);
    if (buildConfiguration == null || buildSettings == null) {
      return null;
    }

    if (!isSymbolAvailable(symbolToCheck, buildSettings)) {
      final OCCompilationContext context = OCCompilationContext.create(symbolToCheck, configuration.getProject());
      final String name = symbolToCheck.getNameWithKindUppercase(context);
      final String version = buildSettings.getDeploymentTarget();
      final PBXTarget target = buildConfiguration.getTarget();
      if (version != null && target != null) {
        return AppCodeBundle.message("inspection.message.not.available.for.deployment.target.in", name, version, target.getName());
      } else {
        return AppCodeBundle.message("inspection.message.not.available.for.deployment.target", name);
      }
    }
    return null;
  }

  /**
   * Reads the minimum-version attributes. Without any such attribute, without a base SDK, or on a
   * platform other than iOS, the iOS simulator or macOS, the symbol counts as available.
   */
  private static boolean isSymbolAvailable(@NotNull OCSymbol symbol, @NotNull XCBuildSettings buildSettings) {
    String minIOSVersion = symbol.getAttributeParameters("__min_ios_version");
    String minMacOSVersion = symbol.getAttributeParameters("__min_macos_version");

    final String symbolName = symbol.getName();
    if ("objectAtIndexedSubscript:".equals(symbolName) || "setObject:atIndexedSubscript:".equals(symbolName) ||
        "objectForKeyedSubscript:".equals(symbolName) || "setObject:forKeyedSubscript:".equals(symbolName)) {
      // These are packed-digit forms: "40000" has five digits and parses on iOS as 4.0.0, while
      // "1060" has four digits and parses on macOS as 10.6.0.
      minIOSVersion = "40000";
      minMacOSVersion = "1060";
    }

    if (minIOSVersion == null && minMacOSVersion == null) {
      return true;
    }

    final String deploymentTarget = buildSettings.getDeploymentTarget();
    final AppleSdk sdk = buildSettings.getBaseSdk();

    if (sdk == null) {
      return true;
    }

    // The SDK platform decides both which attribute is compared and which packed-digit layout
    // convertVersion applies. If that platform's attribute is absent, isVersionAllowed gets a null
    // API version and returns true.
    switch (sdk.getPlatform().getType()) {
      case IOS:
      case IOS_SIMULATOR:
        return isVersionAllowed(deploymentTarget, minIOSVersion, false);
      case MACOS:
        return isVersionAllowed(deploymentTarget, minMacOSVersion, true);
    }

    return true;
  }

  /**
   * On a legacy-runtime architecture the implicit ivar is an error. Otherwise it is a weak warning
   * tied to the implicit-ivar inspection, so it can be toggled like other inspections. Both cases
   * get the same quick fix.
   */
  @Override
  public void checkDynamicIVar(@NotNull OCAnnotatorSink sink,
                               @NotNull OCSynthesizeProperty property,
                               @NotNull OCPropertySymbol propertySymbol,
                               @NotNull OCReferenceElement ivarRef) {
    final OCResolveConfiguration configuration = OCFileActiveConfigurationCache.getActiveConfiguration(property.getContainingOCFile());
    final XCBuildSettings settings;
    if (configuration != null) {
      settings = XcodeMetaData.getInstance(configuration).getBuildSettings(configuration);
    } else {
      settings = null;
    }

    final Annotation annotation;
    final ArchitectureValue architecture = settings != null ? settings.findLegacyRuntime() : null;
    if (architecture != null) {
      annotation = sink.addErrorAnnotation(ivarRef, "CIDR",
                                           AppCodeBundle.message("implicit.declaration.of.instance.variable.0.is.not.supported.in.legacy.runtime.for.architecture.1", ivarRef.getCanonicalText(), architecture.getId()));
    }
    else {
      annotation = sink.addWarningAnnotation(
          ivarRef,
          OCInspections.ImplicitDeclarationOfIvar.class, "CIDR",
          AppCodeBundle.message("implicit.declaration.of.instance.variable.0", ivarRef.getCanonicalText()),
          ProblemHighlightType.WEAK_WARNING);
    }

    final Project project = property.getProject();

    // The new ivar goes into the main interface by default. It goes into the main implementation
    // only when the compiler supports ivars there and the file's code style asks for it.
    OCSymbol parentOfMainIVar = propertySymbol.getParent().getMainInterface(project);
    if (OCCompilerFeaturesHelper.supportsIvarsInImplementation()) {
      final OCCodeStyleSettings customSettings = CodeStyle.getCustomSettings(property.getContainingFile(), OCCodeStyleSettings.class);
      if (customSettings.PUT_IVARS_TO_IMPLEMENTATION) {
        parentOfMainIVar = propertySymbol.getParent().getMainImplementation(project);
      }
    }

    // The fix uses the reference text as the ivar name and the property's resolved type as its
    // type.
    sink.registerQuickFix(annotation,
                          new OCCreateNewDefinitionIntentionAction(OCSymbolKind.INSTANCE_VARIABLE, property, propertySymbol, parentOfMainIVar, ivarRef.getCanonicalText(),
                                                                   propertySymbol.getResolvedType(OCResolveContext.forSymbol(propertySymbol, project)), false));
  }

  /**
   * Is lenient: a blank or unparsable value on either side counts as allowed. Otherwise the
   * deployment target must be at least the API version. For example, on macOS "10.5" against
   * "1060" compares 10.5.0 with 10.6.0 and returns false.
   */
  public static boolean isVersionAllowed(@Nullable final String deploymentTargetVersion, @Nullable final String apiVersion, final boolean isMac) {
    if (StringUtil.isEmptyOrSpaces(deploymentTargetVersion)) return true;
    if (StringUtil.isEmptyOrSpaces(apiVersion)) return true;

    final Version deploymentTargetV = convertVersion(deploymentTargetVersion, isMac);
    final Version apiV = convertVersion(apiVersion, isMac);

    if (deploymentTargetV == null || apiV == null) return true;

    return deploymentTargetV.compareTo(apiV) >= 0;
  }

  private static final Set<@NonNls String> ourUnknownOSVersions = ContainerUtil.newConcurrentSet();
  /**
   * The backreference \2 makes the second separator match the first. Thus "10_6_1" and "10.6.1"
   * match, but "10.6_1" does not. The bugfix part may be omitted.
   */
  static final Pattern separatedVersionPattern = Pattern.compile("^(?<major>\\d+)([._])(?<minor>\\d+)((\\2)(?<bugfix>\\d+))?$");
  /**
   * Packed versions have four to six digits and no separators. Their layout is chosen below by
   * length and platform.
   */
  static final Pattern literalVersionPattern = Pattern.compile("^\\d{4,6}$");

  static {
    ourUnknownOSVersions.addAll(Arrays.asList("unknown", "_iosIntro", "__IPHONE_NA", "_macIntro", "__MAC_NA", "NA"));
  }

  @Nullable
  public static Version convertVersion(@NotNull String version, boolean isMac) {
    // Strings that are known to be unknown, or that failed before, return null without logging
    // again.
    if (ourUnknownOSVersions.contains(version)) {
      return null;
    }

    String major = null;
    String minor = null;
    String bugfix = null;

    final Matcher matcher = separatedVersionPattern.matcher(version);
    if (matcher.matches()) {
      major = matcher.group("major");
      minor = matcher.group("minor");
      bugfix = matcher.group("bugfix");
    }
    else if (literalVersionPattern.matcher(version).matches()) {
      // Six digits split as 2/2/2, so "100600" gives 10.6.0. Four digits on macOS split as 2/1/1.
      // Five digits on iOS split as 1/2/2, so "40300" gives 4.3.0. Any other length and platform
      // pair leaves major null and is handled as unparsable.
      if (version.length() == 6) {
        major = version.substring(0, 2);
        minor = version.substring(2, 4);
        bugfix = version.substring(4, 6);
      }
      else if (isMac) {
        if (version.length() == 4) {
          major = version.substring(0, 2);
          minor = version.substring(2, 3);
          bugfix = version.substring(3, 4);
        }
      }
      else if (version.length() == 5) {
        major = version.substring(0, 1);
        minor = version.substring(1, 3);
        bugfix = version.substring(3, 5);
      }
    }

    try {
      // A missing bugfix becomes 0. A digit run too long for an int throws NumberFormatException,
      // which falls through to the unparsable path.
      if (major != null) {
        return new Version(
          Integer.parseInt(major),
          Integer.parseInt(minor),
          bugfix != null ? Integer.parseInt(bugfix) : 0
        );
      }
    } catch (NumberFormatException ignore) {
    }

    // remember the unparsable version so that it is reported only once
    ourUnknownOSVersions.add(version);
    // The version was recorded just above, so the next call for the same string returns early at
    // the set check and this error is logged once per string.
    OCLog.LOG.error("Invalid " + (isMac ? "MacOS" : "iOS") + " version format: " + version);
    return null;
  }

  /**
   * Only key-value coding key references are customized: they get the KVC inspection and a
   * "possibly undefined keypath" message, and the method returns true. The receiver class and key
   * name are filled in only when the key does not resolve. Other references leave every Ref
   * untouched and return false.
   */
  public boolean customizeResolveErrorForReference(@NotNull final PsiReference ref,
                                                   @NotNull final Ref<Class<? extends OCInspection>> inspectionClass,
                                                   @NotNull final Ref<IntentionAction> quickFix,
                                                   @NotNull final Ref<@InspectionMessage String> message,
                                                   @NotNull final Ref<OCClassSymbol> receiverClassRef,
                                                   @NotNull final Ref<String> referencedName) {
    if (ref instanceof KeyReference) {
      inspectionClass.set(OCInspections.KeyValueCodingInspection.class);
      message.set(AppCodeBundle.message("inspection.message.possibly.undefined.keypath"));
      if (((KeyReference) ref).resolveToSymbol() == null) {
        receiverClassRef.set((OCClassSymbol)((KeyReference)ref).getReceiverClass().resolveToSymbol());
        referencedName.set(((KeyReference)ref).getKey());
      }
      return true;
    }
    return false;
  }

  @Override
  public int getClangVersion() {
    // Delegates to the Xcode Clang helper, so the value reflects that toolchain rather than the
    // resolve configuration.
    return XcodeClang.getClangVersion();
  }
}
