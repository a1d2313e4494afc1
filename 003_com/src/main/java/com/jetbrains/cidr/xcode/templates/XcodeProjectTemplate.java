/*
 * Models an Xcode project template by name, path and an optional property map, where the name
 * falls back from the "Name" property to the path's file name. The category comes from the parent
 * directory name, and the description is built once by the subclass and cached.
 * getAssociatedTargetSpec walks the template and the templates processRecursively visits,
 * returning the first AssociatedTargetSpecification found. Static helpers create the Xcode 4
 * template form and fill version macros for an Apple platform.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;
import com.jetbrains.cidr.fileTypes.XcodeProjFileType;
import com.jetbrains.cidr.icons.MacIconUtils;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeProjectTemplate extends XcodeTemplate<XcodeProjectTemplate.OptionConsumer> {
  protected static final Logger LOG = Logger.getInstance(XcodeProjectTemplate.class);

  @NonNls public static final String __PROJECT__ = "__PROJECT__";
  @NonNls public static final String __ASSOCIATEDTARGET__ = "__ASSOCIATEDTARGET__";

  public static final String PRODUCT_PATH = "productPath";
  public static final String PRODUCT_NAME = "productName";

  private String myName;
  private String myPath;
  /**
   * May be null; getProps then returns an empty map, so callers never see null.
   */
  private Map<String, Object> myProps;
  /**
   * Cache for getDescription; null until the first call.
   */
  private String myDescription;

  public XcodeProjectTemplate(@NotNull String name, @NotNull String path, @Nullable Map<String, Object> props) {
    myName = name;
    myPath = path;
    myProps = props;
  }

  public XcodeProjectTemplate(@NotNull String path, @Nullable Map<String, Object> props) {
    // The name is resolved before delegating because a constructor call must come first.
    this(getTemplateName(path, props), path, props);
  }

  private static String getTemplateName(String path, @NonNls Map<String, Object> props) {
    if (props != null) {
      // A "Name" property wins; otherwise a path "/t/Single View App.xctemplate" gives "Single
      // View App".
      String name = (String)props.get("Name");
      if (name != null) {
        return name;
      }
    }
    return FileUtilRt.getNameWithoutExtension(new File(path).getName());
  }

  protected static void addPlatformVersionInfo(@Nullable ApplePlatform applePlatform, @NonNls @NotNull Map<String, String> macros) {
    // A null platform leaves the macros unchanged.
    if (applePlatform == null) return;

    // WATCH records the watchOS version and, when an iOS platform is found, the iOS version too;
    // the simulator types and MACOS all record the default SDK's version under latest_macosx; any
    // other type adds nothing.
    switch (applePlatform.getType()) {
      case WATCH:
        macros.put("latest_watchos", applePlatform.getVersion());

        final ApplePlatform iosPlatform = AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.IOS);
        if (iosPlatform != null) {
          macros.put("latest_iphoneos", iosPlatform.getVersion());
        }
        else {
          XCLog.LOG.warn("iOS platform not found");
        }
        break;
      case IOS:
        macros.put("latest_iphoneos", applePlatform.getVersion());
        break;
      case TVOS:
        macros.put("latest_appletvos", applePlatform.getVersion());
        break;
      case IOS_SIMULATOR:
      case TVOS_SIMULATOR:
      case WATCH_SIMULATOR:
      case MACOS:
        final AppleSdk sdk = AppleSdkManager.getInstance().getDefaultSdk();
        if (sdk != null) {
          macros.put("latest_macosx", sdk.getVersionString());
        }
        else {
          XCLog.LOG.warn("Default SDK not found");
        }
    }
  }

  @Override
  protected @Nullable Icon getDefaultIcon() {
    // The project icon inside the Xcode application bundle is tried first; if it cannot be loaded,
    // the system icon for a file with the project file type's default extension is used, and the
    // "temp" name only carries that extension.
    Icon icon = MacIconUtils.getImageFromFile(new File(Xcode.getInstance().getApplicationFilePath(),
                                                       "/Contents/Resources/xcode-project_Icon.icns"), ICON_SIZE, MIN_WIDTH, MAX_WIDTH);
    if (icon == null) {
      icon = MacIconUtils.getIconForFileType(new File("temp." + XcodeProjFileType.INSTANCE.getDefaultExtension()), ICON_SIZE, MIN_WIDTH, MAX_WIDTH);
    }
    return icon;
  }

  @Override
  protected @Nullable Plist getImageInfo() {
    return (Plist)getProps().get("Image");
  }

  public @NotNull String getCategoryName() {
    // The path needs a parent directory; a parent "iOS--Application" gives the category
    // "iOS/Application".
    String name = new File(getPath()).getParentFile().getName();
    name = name.replace("--", "/");
    return name;
  }

  @Override
  public @NotNull String getDescription() {
    if (myDescription == null) {
      // notNullize turns a null result into "", which is non-null, so buildDescription runs at
      // most once per instance.
      myDescription = StringUtil.notNullize(buildDescription());
    }
    return myDescription;
  }

  protected abstract @Nullable String buildDescription();

  public static XcodeProjectTemplate createXcode4Template(@NotNull File dir,
                                                          @NotNull Map<String, Object> props,
                                                          @NotNull Map<String, Pair<File, Map<String, Object>>> templateMap,
                                                          @NotNull Map<String, List<String>> extensionMap) {
    // The directory path becomes the template path; the display name then comes from props or that
    // path.
    return new Xcode4ProjectTemplate(dir.getPath(), props, templateMap, extensionMap);
  }

  public String getPath() {
    return myPath;
  }

  @NonNls
  public @NotNull Map<String, Object> getProps() {
    return myProps == null ? Collections.emptyMap() : myProps;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myName;
  }

  public abstract void processRecursively(@NotNull Processor<XcodeProjectTemplate> processor);

  @Nullable
  public Plist getAssociatedTargetSpec() {
    // Returning false from the processor stops the walk, so the first visited template with a spec
    // wins; a spec that is not a Plist yields null.
    final Ref<Object> res = new Ref<>();
    processRecursively(cur -> {
      final Map<String, Object> props = cur.getProps();
      final Object spec = props.get("AssociatedTargetSpecification");
      if (spec == null) {
        return true;
      }
      res.set(spec);
      return false;

    });
    final Object assocTargetSpec = res.get();
    return assocTargetSpec instanceof Plist ? (Plist)assocTargetSpec : null;
  }

  /**
   * Defaults to false; subclasses that can open the project natively override it, and
   * preparedToOpenProjectCallback is an empty hook by default.
   */
  public boolean supportsNativeOpening() {
    return false;
  }

  public void preparedToOpenProjectCallback(@NotNull Module module) {
  }

  @Override
  public abstract void iterateOptions(@NotNull OptionConsumer consumer);

  public interface OptionConsumer {
    enum Type {
      TEXT, CHECKBOX, POPUP, STATIC
    }

    void consume(@NotNull Type type, @NotNull String product, @Nullable String Organization, @Nullable Object bundleIdentifier, @Nullable Object claimed, @Nullable List<String> list,
                 @Nullable String sdk, boolean errors, boolean b, @Nullable String plist, @NotNull Map<String, String> notNull, @Nullable Plist map);
  }
}
