/*
 * Holds the icons of the Xcode project views as constants, each loaded once when the class is
 * initialized. Every field goes through load, which resolves its path against this class's
 * resources. The private constructor keeps the class a holder of constants only.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icons of the Xcode-project side, loaded from the plug-in's resources by path.
 */
public final class AppcodeIcons {
  private AppcodeIcons() {}

  /**
   * Passes this class so IconLoader looks the path up among the resources this class can reach.
   */
  private static Icon load(String path) {
    return IconLoader.getIcon(path, AppcodeIcons.class);
  }

  /**
   * Static final, so each icon is created once per class loader and shared by every user.
   */
  public static final Icon Library = load("/icons/library.svg");
  public static final Icon Application = load("/icons/application.svg");
  public static final Icon Target = load("/icons/target.svg");
  public static final Icon Executable = load("/icons/executable.svg");
  public static final Icon Plugin = load("/icons/plugin.svg");
  public static final Icon Location = load("/icons/location.svg");
  public static final Icon CocoaPods = load("/icons/cocoa_pods.svg");
  public static final Icon AppCodeProject = load("/icons/app_code_project.svg");
  public static final Icon AppCodeFolder = load("/icons/app_code_folder.svg");
  public static final Icon Metal = load("/icons/metal.svg");
  public static final Icon Group = load("/icons/group.svg");
  public static final Icon ExtensionRunConfiguration = load("/icons/extension_run_configuration.svg");
  public static final Icon Assets = load("/icons/assets.svg");
  public static final Icon ApplicationExtension = load("/icons/application_extension.svg");
  public static final Icon AppCodeWorkspace = load("/icons/app_code_workspace.svg");
  public static final Icon AppCodeProjectTab = load("/icons/app_code_project_tab.svg");
}
