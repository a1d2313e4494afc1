// Stand-in for the IDE platform: file and path helpers.
package com.intellij.openapi.util.io;

public final class FileUtil {
  /** The first of prefix.ext, prefix1.ext, prefix2.ext, ... in the folder that does not exist. */
  public static java.io.File findSequentNonexistentFile(java.io.File parentFolder, String filePrefix, String extension) {
    String ext = extension == null || extension.isEmpty() ? "" : "." + extension;
    java.io.File candidate = new java.io.File(parentFolder, filePrefix + ext);
    for (int i = 1; candidate.exists(); i++) candidate = new java.io.File(parentFolder, filePrefix + i + ext);
    return candidate;
  }

  /** The path with the user's home folder at its start written as "~". */
  public static String getLocationRelativeToUserHome(String path) {
    String home = System.getProperty("user.home");
    if (path == null || home == null || home.isEmpty()) return path;
    if (path.equals(home)) return "~";
    return path.startsWith(home + "/") ? "~" + path.substring(home.length()) : path;
  }

  /** Whether the file can be written: an existing one writable, else it can be made (its folders are made). */
  public static boolean ensureCanCreateFile(java.io.File file) {
    if (file.exists()) return file.canWrite();
    java.io.File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
    try {
      if (!file.createNewFile()) return false;
    }
    catch (java.io.IOException e) {
      return false;
    }
    return delete(file);
  }

  public static boolean delete(java.io.File file) {
    java.io.File[] children = file.listFiles();
    if (children != null) for (java.io.File child : children) delete(child);
    return file.delete() || !file.exists();
  }

  /** Deletes the file, or the folder with everything in it; a missing one is nothing to delete. */
  public static void deleteRecursively(java.nio.file.Path path) {
    delete(path.toFile());
  }

  public static boolean createParentDirs(java.io.File file) {
    java.io.File parent = file.getParentFile();
    return parent == null || parent.isDirectory() || parent.mkdirs();
  }

  public static boolean isUnixAbsolutePath(String path) {
    return path.startsWith("/");
  }

  public static String getNameWithoutExtension(String fileName) {
    return FileUtilRt.getNameWithoutExtension(fileName);
  }

  public static String loadFile(java.io.File file, String encoding) throws java.io.IOException {
    return new String(java.nio.file.Files.readAllBytes(file.toPath()), encoding);
  }

  public static String getNameWithoutExtension(java.io.File file) {
    return FileUtilRt.getNameWithoutExtension(file.getName());
  }

  private FileUtil() {
  }

  /** Turns an Ant pattern (*, ?, ** and / as separator) into a regular expression. */
  public static String convertAntToRegexp(String antPattern) {
    return convertAntToRegexp(antPattern, true);
  }

  public static String convertAntToRegexp(String antPattern, boolean ignoreStartingSlash) {
    String pattern = antPattern.replace('\\', '/');
    if (ignoreStartingSlash && pattern.startsWith("/")) pattern = pattern.substring(1);
    if (pattern.endsWith("/")) pattern += "**";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '*') {
        if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
          boolean slashFollows = i + 2 < pattern.length() && pattern.charAt(i + 2) == '/';
          sb.append(slashFollows ? "(?:[^/]*/)*?" : ".*");
          i += slashFollows ? 2 : 1;
        }
        else {
          sb.append("[^/]*");
        }
      }
      else if (c == '?') {
        sb.append("[^/]");
      }
      else if ("\\.[]{}()+-^$|".indexOf(c) >= 0) {
        sb.append('\\').append(c);
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }

  public static String loadFile(java.io.File file) throws java.io.IOException {
    return java.nio.file.Files.readString(file.toPath());
  }

  public static byte[] loadFileBytes(java.io.File file) throws java.io.IOException {
    return java.nio.file.Files.readAllBytes(file.toPath());
  }

  /** The parts joined with the platform's separator. */
  public static String join(String... parts) {
    return String.join(java.io.File.separator, parts);
  }

  /** Gives the owner the execute permission; false when the file is missing or the permission can't be set. */
  public static boolean setExecutable(java.io.File file) {
    return file.exists() && (file.canExecute() || file.setExecutable(true, true));
  }

  /** Whether the file name has the extension (case-insensitive here, as on macOS). */
  public static boolean extensionEquals(String fileName, String extension) {
    int dot = fileName.lastIndexOf('.');
    return dot >= 0 && fileName.substring(dot + 1).equalsIgnoreCase(extension);
  }

  /** A new empty folder in the system's temporary folder. */
  public static java.io.File createTempDirectory(String prefix, String suffix) throws java.io.IOException {
    java.nio.file.Path dir = java.nio.file.Files.createTempDirectory(prefix);
    if (suffix != null && !suffix.isEmpty()) {
      java.nio.file.Path renamed = dir.resolveSibling(dir.getFileName() + suffix);
      dir = java.nio.file.Files.move(dir, renamed);
    }
    return dir.toFile();
  }

  public static java.io.File createTempFile(String prefix, String suffix) throws java.io.IOException {
    return java.nio.file.Files.createTempFile(prefix, suffix).toFile();
  }

  public static boolean canExecute(java.io.File file) {
    return file.canExecute();
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** Whether two file names are equal (case-sensitive, as on Linux). */
  public static boolean namesEqual(String name1, String name2) {
    return name1 == null ? name2 == null : name1.equals(name2);
  }

  /** Whether two paths name the same file (compared after normalization); false when one is null. */
  public static boolean pathsEqual(String path1, String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    return java.nio.file.Paths.get(path1).normalize().equals(java.nio.file.Paths.get(path2).normalize());
  }

  /** Whether ancestor is file or a folder above it (strictly above when strict). */
  public static boolean isAncestor(java.io.File ancestor, java.io.File file, boolean strict) {
    java.nio.file.Path a = ancestor.toPath().toAbsolutePath().normalize();
    java.nio.file.Path f = file.toPath().toAbsolutePath().normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }

  public static boolean filesEqual(java.io.File file1, java.io.File file2) {
    if (file1 == null || file2 == null) return file1 == file2;
    return file1.toPath().toAbsolutePath().normalize().equals(file2.toPath().toAbsolutePath().normalize());
  }

  public static int fileHashCode(java.io.File file) {
    return file == null ? 0 : file.toPath().toAbsolutePath().normalize().hashCode();
  }

  /** Writes the text to the file (UTF-8), creating its folder. */
  public static void writeToFile(java.io.File file, String text) throws java.io.IOException {
    if (file.getParentFile() != null) java.nio.file.Files.createDirectories(file.getParentFile().toPath());
    java.nio.file.Files.writeString(file.toPath(), text);
  }

  /** Whether a file or folder stands at the path (false for null). */
  public static boolean exists(String path) {
    return path != null && new java.io.File(path).exists();
  }

  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    return isAncestor(new java.io.File(ancestor), new java.io.File(file), strict);
  }

  /** The path of the file relative to the base folder, with the separator; null when it is not below it. */
  public static String getRelativePath(String basePath, String filePath, char separator) {
    java.nio.file.Path base = java.nio.file.Path.of(basePath).normalize();
    java.nio.file.Path file = java.nio.file.Path.of(filePath).normalize();
    if (!file.startsWith(base)) return null;
    return base.relativize(file).toString().replace(java.io.File.separatorChar, separator);
  }

  public static String getRelativePath(java.io.File base, java.io.File file) {
    return getRelativePath(base.getPath(), file.getPath(), java.io.File.separatorChar);
  }

  public static boolean isAbsolute(String path) {
    return new java.io.File(path).isAbsolute();
  }

  /** The path made absolute-free of "." and ".." parts, with forward slashes. */
  public static String toCanonicalPath(String path) {
    return path == null ? null : java.nio.file.Path.of(path).normalize().toString().replace('\\', '/');
  }

  /** Hands the file and every file below it to the processor, until it returns false. */
  public static boolean processFilesRecursively(java.io.File root, com.intellij.util.Processor<? super java.io.File> processor) {
    if (!processor.process(root)) return false;
    java.io.File[] children = root.isDirectory() ? root.listFiles() : null;
    if (children != null) {
      for (java.io.File child : children) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }

  /** The files (not folders) under the folder, at any depth, whose names match the pattern. */
  public static java.util.List<java.io.File> findFilesByMask(java.util.regex.Pattern pattern, java.io.File dir) {
    java.util.List<java.io.File> result = new java.util.ArrayList<>();
    java.io.File[] children = dir.listFiles();
    if (children == null) return result;
    for (java.io.File child : children) {
      if (child.isDirectory()) result.addAll(findFilesByMask(pattern, child));
      else if (pattern.matcher(child.getName()).matches()) result.add(child);
    }
    return result;
  }

  /** The flags file-name patterns are compiled with (names compare case-insensitively, as on macOS). */
  public static final int REGEX_PATTERN_FLAGS = java.util.regex.Pattern.CASE_INSENSITIVE;

  /** Compares paths as the file system does (case-insensitively, as on macOS). */
  public static final com.intellij.util.containers.HashingStrategy<String> PATH_HASHING_STRATEGY =
    new com.intellij.util.containers.HashingStrategy<>() {
      @Override
      public int hashCode(String path) {
        return path == null ? 0 : path.toLowerCase(java.util.Locale.ROOT).hashCode();
      }

      @Override
      public boolean equals(String p1, String p2) {
        return p1 == null ? p2 == null : p1.equalsIgnoreCase(p2);
      }
    };

  /** The files and folders directly in the folder whose names match the pattern. */
  public static java.util.List<java.io.File> findFilesOrDirsByMask(java.util.regex.Pattern pattern, java.io.File dir) {
    java.util.List<java.io.File> result = new java.util.ArrayList<>();
    java.io.File[] children = dir.listFiles();
    if (children != null) {
      for (java.io.File child : children) {
        if (pattern.matcher(child.getName()).matches()) result.add(child);
      }
    }
    return result;
  }

  public static void writeToFile(java.io.File file, byte[] bytes) throws java.io.IOException {
    java.io.File parent = file.getParentFile();
    if (parent != null) parent.mkdirs();
    java.nio.file.Files.write(file.toPath(), bytes);
  }

  /** Makes the folder with its parents; true when it is there afterwards. */
  public static boolean createDirectory(java.io.File dir) {
    return dir.mkdirs() || dir.isDirectory();
  }

  public static byte[] adaptiveLoadBytes(java.io.InputStream stream) throws java.io.IOException {
    return stream.readAllBytes();
  }

  public static void copy(java.io.File from, java.io.File to) throws java.io.IOException {
    java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  public static void appendToFile(java.io.File file, String text) throws java.io.IOException {
    java.nio.file.Files.writeString(file.toPath(), text, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
  }

  public static java.io.File createTempDirectory(String prefix, String suffix, boolean deleteOnExit) throws java.io.IOException {
    java.io.File dir = createTempDirectory(prefix, suffix);
    if (deleteOnExit) dir.deleteOnExit();
    return dir;
  }
}
