/*
 * Holds the Swift icons as static constants, each loaded once at class initialization through
 * IconManager's rasterized loader using a resource path, a cache key and flags. load checks its
 * argument and result for null and passes any failure to reportNull, which throws.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class SwiftIcons {

  @NotNull
  public static final Icon FileType_swift = load("icons/FileType_swift.svg", -529320579, 0);

  @NotNull
  public static final Icon PrecedenceGroup = load("icons/precedenceGroup.svg", -684515862, 0);

  @NotNull
  public static final Icon SwiftLang = load("icons/SwiftLang.svg", -119878205, 0);

  @NotNull
  private static Icon load(@NotNull String path, int cacheKey, int flags) {
    if (path == null) {
      reportNull(0);
    }
    // This class's own loader is passed so the path resolves against resources bundled beside it.
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, SwiftIcons.class.getClassLoader(), cacheKey, flags);
    if (icon == null) {
      reportNull(1);
    }
    return icon;
  }

  // Index 0: null "path" argument; index 1: null return value of load.
  private static void reportNull(int argumentIndex) {
    String message;
    // Index 1 builds an IllegalStateException saying SwiftIcons.load returned null; any other
    // index builds an IllegalArgumentException naming parameter "path".
    switch (argumentIndex) {
      case 1:
        message = "@NotNull method %s.%s must not return null";
        break;
      default:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] args;
    switch (argumentIndex) {
      case 1:
        args = new Object[2];
        break;
      default:
        args = new Object[3];
        break;
    }
    switch (argumentIndex) {
      case 1:
        args[0] = "icons/SwiftIcons";
        break;
      default:
        args[0] = "path";
        break;
    }
    switch (argumentIndex) {
      case 1:
        args[1] = "load";
        break;
      default:
        args[1] = "icons/SwiftIcons";
        break;
    }
    // The index 1 message has only two placeholders, so its array has no third slot to fill.
    switch (argumentIndex) {
      case 1:
        break;
      default:
        args[2] = "load";
        break;
    }
    String exceptionMsg = String.format(message, args);
    RuntimeException exception;
    switch (argumentIndex) {
      case 1:
        exception = new IllegalStateException(exceptionMsg);
        break;
      default:
        exception = new IllegalArgumentException(exceptionMsg);
        break;
    }
    throw exception;
  }
}
