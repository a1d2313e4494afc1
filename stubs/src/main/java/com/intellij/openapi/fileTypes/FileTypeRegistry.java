// Stand-in for the IDE platform: finds the file type of a name among the file types registered in plugin.xml.
package com.intellij.openapi.fileTypes;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;

import java.util.Locale;

/**
 * Resolves a name to a type by checking the registered fileType beans' names and extensions first,
 * then each fileTypeFactory's matchers, and gives UNKNOWN when nothing claims it;
 * getFileTypeByFile first asks the detectors with the file's leading bytes, then the types that
 * recognise the file itself, before falling back to its name.
 */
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
  public FileType getFileTypeByFileName(CharSequence fileName) {
    return getFileTypeByFileName(fileName.toString());
  }

  public FileType getFileTypeByFileName(String fileName) {
    String lower = fileName.toLowerCase(Locale.ROOT);
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.fileType")) {
      if (matches(bean.get("fileNames"), lower, false) || matches(bean.get("extensions"), lower, true)) {
        Object type = PluginRegistry.INSTANCE.instance(bean);
        if (type instanceof FileType) return (FileType)type;
      }
    }
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.fileTypeFactory")) {
      Object factory = PluginRegistry.INSTANCE.instance(bean);
      if (!(factory instanceof FileTypeFactory)) continue;
      FileType[] found = new FileType[1];
      ((FileTypeFactory)factory).createFileTypes((type, matchers) -> {
        for (FileNameMatcher matcher : matchers) {
          if (found[0] == null && matcher.acceptsCharSequence(fileName)) found[0] = type;
        }
      });
      if (found[0] != null) return found[0];
    }
    return UNKNOWN;
  }

  /** Finds the type of a file from its first bytes; registered as "com.intellij.fileTypeDetector" extensions. */
  public interface FileTypeDetector {
    FileType detect(com.intellij.openapi.vfs.VirtualFile file, com.intellij.openapi.util.io.ByteSequence firstBytes, CharSequence firstCharsIfText);

    default int getDesiredContentPrefixLength() {
      return 1024;
    }
  }

  /** The type a registered detector finds from the file's first bytes, else the type of its name. */
  public FileType getFileTypeByFile(com.intellij.openapi.vfs.VirtualFile file) {
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.fileTypeDetector")) {
      Object detector = PluginRegistry.INSTANCE.instance(bean);
      if (!(detector instanceof FileTypeDetector)) continue;
      FileTypeDetector d = (FileTypeDetector)detector;
      byte[] head;
      try (java.io.InputStream in = java.nio.file.Files.newInputStream(file.toNioPath())) {
        head = in.readNBytes(Math.max(0, d.getDesiredContentPrefixLength()));
      }
      catch (java.io.IOException | RuntimeException e) {
        continue;
      }
      FileType type = d.detect(file, com.intellij.openapi.util.io.ByteSequence.of(head), null);
      if (type != null) return type;
    }
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.fileType")) {
      if (bean.get("extensions") != null || bean.get("fileNames") != null) continue;
      Object type = PluginRegistry.INSTANCE.instance(bean);
      if (type instanceof com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile
          && ((com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile)type).isMyFileType(file)) {
        return (FileType)type;
      }
    }
    return getFileTypeByFileName(file.getName());
  }

  public boolean isFileOfType(com.intellij.openapi.vfs.VirtualFile file, FileType type) {
    // Judges by name only, unlike the platform, which compares the file's detected type.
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
