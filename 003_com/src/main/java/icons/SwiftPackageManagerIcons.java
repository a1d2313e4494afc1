/*
 * Holds the Swift Package Manager icons as constants, each built once during class initialization.
 * load asks the IconManager for a rasterized icon from this class's class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of the Swift Package Manager support, loaded once from the plug-in's resources.
 */
public final class SwiftPackageManagerIcons {
  public static final @NotNull Icon LoadSwiftPackageManagerChanges = load("icons/swiftpm/loadSwiftPackageManagerChanges.svg");
  public static final @NotNull Icon LocalSwiftPackageDependency = load("icons/swiftpm/localSwiftPackageDependency.svg");
  public static final @NotNull Icon RemoteSwiftPackageDependency = load("icons/swiftpm/remoteSwiftPackageDependency.svg");
  public static final @NotNull Icon SwiftPackage = load("icons/swiftpm/swiftPackage.svg");

  private SwiftPackageManagerIcons() {
  }

  private static @NotNull Icon load(@NotNull String path) {
    // The paths have no leading slash because the class loader, not the class, resolves them. The
    // path's hash code is passed as the third argument.
    return IconManager.getInstance().loadRasterizedIcon(path, SwiftPackageManagerIcons.class.getClassLoader(), path.hashCode(), 0);
  }
}
