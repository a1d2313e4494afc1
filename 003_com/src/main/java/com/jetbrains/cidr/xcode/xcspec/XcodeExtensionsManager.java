package com.jetbrains.cidr.xcode.xcspec;

import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.cidr.xcode.XcodeBase;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the {@code .xcspec} files of the Xcode in use: those of the build service's plug-ins
 * ({@code Contents/SharedFrameworks/XCBuild.framework/PlugIns}) belong to the "default" domain, those of a platform
 * ({@code Platforms/X.platform/Developer/Library/Xcode}) to the platform's domain (its name, e.g. {@code iphoneos}).
 */
public class XcodeExtensionsManager {
  public static final String DEFAULT_DOMAIN = "default";

  private final Map<String, List<XCSpecFile>> myCache = new LinkedHashMap<>();

  @NotNull
  public static XcodeExtensionsManager getInstance() {
    XcodeExtensionsManager service = ApplicationManager.getApplication().getService(XcodeExtensionsManager.class);
    return service != null ? service : new XcodeExtensionsManager();
  }

  /** The spec files of the default domain and of the given one. */
  @NotNull
  public synchronized List<XCSpecFile> getXCSpecFileList(@NotNull String domain) {
    return myCache.computeIfAbsent(domain, d -> {
      XcodeBase xcode = XcodeBase.getInstance();
      List<XCSpecFile> result = new ArrayList<>();
      collect(xcode.getApplicationContentsSubFile("SharedFrameworks/XCBuild.framework/PlugIns"), DEFAULT_DOMAIN, result, 0);
      if (!DEFAULT_DOMAIN.equals(d)) {
        File[] platforms = xcode.getSubFile("Platforms").listFiles();
        if (platforms != null) {
          for (File platform : platforms) {
            String name = platform.getName();
            if (name.toLowerCase().equals(d + ".platform")) {
              collect(new File(platform, "Developer/Library/Xcode"), d, result, 0);
            }
          }
        }
      }
      return result;
    });
  }

  private static void collect(@NotNull File dir, @NotNull String domain, @NotNull List<XCSpecFile> result, int depth) {
    File[] files = dir.listFiles();
    if (files == null || depth > 8) return;
    for (File file : files) {
      if (file.isDirectory()) collect(file, domain, result, depth + 1);
      else if (file.getName().toLowerCase().endsWith(".xcspec")) result.add(new XCSpecFile(file, domain));
    }
  }
}
