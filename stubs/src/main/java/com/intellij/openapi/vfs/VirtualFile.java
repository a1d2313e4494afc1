// Stand-in for the IDE platform: a file or folder of the virtual file system, here a path on disk.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public class VirtualFile extends com.intellij.openapi.util.UserDataHolderBase {
  public static final String PROP_NAME = "name";
  public static final String PROP_ENCODING = "encoding";
  public static final String PROP_WRITABLE = "writable";

  private final Path path;

  public VirtualFile(Path path) { this.path = path; }

  public String getName() { Path n = path.getFileName(); return n == null ? path.toString() : n.toString(); }
  public String getPresentableName() { return getName(); }
  public String getPath() { return path.toString().replace('\\', '/'); }
  public CharSequence getNameSequence() { return getName(); }
  /** The path with symbolic links resolved (the path itself where that fails). */
  public String getCanonicalPath() { try { return path.toRealPath().toString().replace('\\', '/'); } catch (java.io.IOException e) { return getPath(); } }
  public String getExtension() { String n = getName(); int i = n.lastIndexOf('.'); return i < 0 ? null : n.substring(i + 1); }
  public String getNameWithoutExtension() { String n = getName(); int i = n.lastIndexOf('.'); return i < 0 ? n : n.substring(0, i); }
  public boolean isDirectory() { return Files.isDirectory(path); }
  public boolean isValid() { return Files.exists(path); }
  public VirtualFile getParent() { Path p = path.getParent(); return p == null ? null : new VirtualFile(p); }
  public Path toNioPath() { return path; }

  private static final VirtualFileSystem LOCAL_FILE_SYSTEM = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return "file";
    }
  };

  /** The host's files are files on disk. */
  public VirtualFileSystem getFileSystem() { return LOCAL_FILE_SYSTEM; }
  public java.io.InputStream getInputStream() throws java.io.IOException { return Files.newInputStream(path); }
  public byte[] contentsToByteArray() throws java.io.IOException { return Files.readAllBytes(path); }
  public boolean exists() { return isValid(); }
  /** Whether the file can be written (a missing file cannot). */
  public boolean isWritable() { return Files.isWritable(path); }
  /** Every file of this stand-in lives on the local disk. */
  public boolean isInLocalFileSystem() { return true; }
  public long getLength() { try { return Files.size(path); } catch (java.io.IOException e) { return 0; } }
  public long getTimeStamp() { try { return Files.getLastModifiedTime(path).toMillis(); } catch (java.io.IOException e) { return 0; } }
  public String getUrl() { return "file://" + getPath(); }
  /** The path as shown to the user. */
  public String getPresentableUrl() { return getPath(); }

  /** The files of this folder in name order; none for a plain file. */
  public VirtualFile[] getChildren() {
    if (!Files.isDirectory(path)) return new VirtualFile[0];
    try (java.util.stream.Stream<Path> list = Files.list(path)) {
      return list.sorted().map(VirtualFile::new).toArray(VirtualFile[]::new);
    }
    catch (java.io.IOException e) {
      return new VirtualFile[0];
    }
  }

  /** The child file of that name, created empty if missing (the file-system listeners hear of a creation). */
  public VirtualFile findOrCreateChildData(Object requestor, String name) throws java.io.IOException {
    Path child = path.resolve(name);
    if (!java.nio.file.Files.exists(child)) {
      java.nio.file.Files.createFile(child);
      VirtualFileManager.getInstance().loaded(child.toAbsolutePath().normalize());
      VirtualFileManager.getInstance().fireEvents(java.util.List.of(
        new com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent(requestor, this, name, false, false)));
    }
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(child.toFile());
  }

  /** Renames the file on disk (this object keeps naming the old place; find the file again by its new path). */
  public void rename(Object requestor, String newName) throws java.io.IOException {
    Files.move(path, path.resolveSibling(newName));
  }

  public VirtualFile findChild(String name) {
    Path p = path.resolve(name);
    return Files.exists(p) ? new VirtualFile(p) : null;
  }

  /** The file at the relative path (with "/" separators, "." and ".." allowed) from this folder; null when absent. */
  public VirtualFile findFileByRelativePath(String relPath) {
    Path p = path.resolve(relPath.replace('\\', '/')).normalize();
    return Files.exists(p) ? new VirtualFile(p) : null;
  }

  /** A plain text or binary file type, judged from a NUL byte in the first kilobyte. */
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    // A file type registered in plugin.xml for this extension or name wins.
    String ext = getExtension();
    for (com.intellij.idea.ExtensionBean bean : com.intellij.idea.PluginRegistry.INSTANCE.beans("com.intellij.fileType")) {
      String exts = bean.get("extensions");
      String names = bean.get("fileNames");
      boolean byExt = ext != null && exts != null && java.util.Arrays.asList(exts.split(";")).contains(ext);
      boolean byName = names != null && java.util.Arrays.asList(names.split(";")).contains(getName());
      if (byExt || byName) {
        Object type = com.intellij.idea.PluginRegistry.INSTANCE.instance(bean);
        if (type instanceof com.intellij.openapi.fileTypes.FileType) return (com.intellij.openapi.fileTypes.FileType)type;
      }
    }
    // then a registered detector's type from the first bytes, or a file type that knows its files
    com.intellij.openapi.fileTypes.FileType detected = com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(this);
    if (detected != com.intellij.openapi.fileTypes.FileTypeRegistry.UNKNOWN) return detected;
    boolean binary = false;
    if (Files.isRegularFile(path)) {
      try (java.io.InputStream in = Files.newInputStream(path)) {
        byte[] head = in.readNBytes(1024);
        for (byte b : head) if (b == 0) { binary = true; break; }
      }
      catch (java.io.IOException ignored) {
      }
    }
    final boolean isBinary = binary;
    return new com.intellij.openapi.fileTypes.FileType() {
      @Override public String getName() { return isBinary ? "UNKNOWN" : "PLAIN_TEXT"; }
      @Override public String getDescription() { return isBinary ? "Unknown" : "Text"; }
      @Override public String getDefaultExtension() { return isBinary ? "" : "txt"; }
      @Override public javax.swing.Icon getIcon() { return null; }
      @Override public boolean isBinary() { return isBinary; }
    };
  }

  /** Encodings set for files (by path: the host makes a new object for each look-up of a file). */
  private static final java.util.Map<Path, java.nio.charset.Charset> CHARSETS = new java.util.concurrent.ConcurrentHashMap<>();

  /** The file's encoding: the one set for it, else UTF-8. */
  public java.nio.charset.Charset getCharset() { return CHARSETS.getOrDefault(path, java.nio.charset.StandardCharsets.UTF_8); }

  /**
   * Sets the file's encoding; when it changed, {@code whenChanged} runs and the file-system listeners hear of it (a
   * change of the property PROP_ENCODING).
   */
  public void setCharset(java.nio.charset.Charset charset, Runnable whenChanged) {
    java.nio.charset.Charset old = getCharset();
    CHARSETS.put(path, charset);
    if (old.equals(charset)) return;
    if (whenChanged != null) whenChanged.run();
    VirtualFileManager.getInstance().fireEvents(java.util.List.of(
      new com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent(this, this, PROP_ENCODING, old, charset, false)));
  }

  @Override public boolean equals(Object o) { return o instanceof VirtualFile && ((VirtualFile)o).path.equals(path); }
  @Override public int hashCode() { return path.hashCode(); }
  @Override public String toString() { return "file://" + getPath(); }

  /** The file with symbolic links resolved; itself when that fails. */
  public VirtualFile getCanonicalFile() {
    try {
      return new VirtualFile(path.toRealPath());
    }
    catch (java.io.IOException e) {
      return this;
    }
  }

  /** Nothing is cached here, so a refresh has nothing to reread. */
  public void refresh(boolean asynchronous, boolean recursive) {
  }
}
