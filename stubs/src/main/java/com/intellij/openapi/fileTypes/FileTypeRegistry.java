// Stand-in for the IDE platform: finds the file type of a name among the file types registered in plugin.xml.
package com.intellij.openapi.fileTypes;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;

import java.util.Locale;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  /** What names no registered type claims get: text, not binary. */
  public static final FileType UNKNOWN = new FileType() {
    @Override public String getName() { return "UNKNOWN"; }
    @Override public String getDescription() { return "Unknown"; }
    @Override public String getDefaultExtension() { return ""; }
    @Override public javax.swing.Icon getIcon() { return null; }
    @Override public boolean isBinary() { return false; }
  };

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  /** The registered type whose file names or extensions (";"-separated attributes) match; {@link #UNKNOWN} otherwise. */
  public FileType getFileTypeByFileName(String fileName) {
    String lower = fileName.toLowerCase(Locale.ROOT);
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.fileType")) {
      if (matches(bean.get("fileNames"), lower, false) || matches(bean.get("extensions"), lower, true)) {
        Object type = PluginRegistry.INSTANCE.instance(bean);
        if (type instanceof FileType) return (FileType)type;
      }
    }
    return UNKNOWN;
  }

  public boolean isFileOfType(com.intellij.openapi.vfs.VirtualFile file, FileType type) {
    return getFileTypeByFileName(file.getName()) == type;
  }

  private static boolean matches(String list, String lowerName, boolean asExtension) {
    if (list == null || list.isEmpty()) return false;
    for (String each : list.split(";")) {
      String item = each.trim().toLowerCase(Locale.ROOT);
      if (item.isEmpty()) continue;
      if (asExtension ? lowerName.endsWith("." + item) : lowerName.equals(item)) return true;
    }
    return false;
  }
}
