// Stand-in for the IDE platform: folder walks and path helpers over virtual files.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Files;

public class VfsUtilCore {
  public static VirtualFile[] toVirtualFileArray(java.util.Collection<? extends VirtualFile> files) {
    return files.toArray(new VirtualFile[0]);
  }

  /** Walks the folder tree under root, depth first, in name order; returns the visitor's last result. */
  public static VirtualFileVisitor.Result visitChildrenRecursively(VirtualFile root, VirtualFileVisitor<?> visitor) {
    boolean visitRoot = !(visitor.mySkipRoot && visitor.myLevel == 0);
    VirtualFileVisitor.Result result = VirtualFileVisitor.CONTINUE;
    Object inherited = visitor.myValueForChildren;
    visitor.myCurrentValue = inherited;
    try {
    if (visitRoot) {
      result = visitor.visitFileEx(root);
      if (result.skipChildren) return result;
    }
    Object forChildren = visitor.myValueForChildren;
    if (root.isDirectory() && (visitor.myDepthLimit < 0 || visitor.myLevel < visitor.myDepthLimit)
        && (visitor.myFollowSymlinks || !Files.isSymbolicLink(root.toNioPath()) || visitor.myLevel == 0)) {
      Iterable<VirtualFile> children = visitor.getChildrenIterable(root);
      if (children == null) children = java.util.Arrays.asList(root.getChildren());
      for (VirtualFile child : children) {
        visitor.myValueForChildren = forChildren;
        visitor.myLevel++;
        VirtualFileVisitor.Result childResult;
        try {
          childResult = visitChildrenRecursively(child, visitor);
        }
        finally {
          visitor.myLevel--;
        }
        if (childResult.skipToParent != null && !childResult.skipToParent.equals(child)) {
          if (childResult.skipToParent.equals(root)) break;
          return childResult;
        }
      }
    }
    if (visitRoot) visitor.afterChildrenVisited(root);
    return result;
    }
    finally {
      visitor.myValueForChildren = inherited;
      visitor.myCurrentValue = inherited;
    }
  }

  public static File virtualToIoFile(VirtualFile file) {
    return file.toNioPath().toFile();
  }

  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    java.nio.file.Path a = ancestor.toNioPath().toAbsolutePath().normalize();
    java.nio.file.Path f = file.toNioPath().toAbsolutePath().normalize();
    return f.startsWith(a) && (!strict || !f.equals(a));
  }

  /** The path from src (a folder, or a file's folder) to dst, with ".." where it climbs; null where they share no root. */
  public static String findRelativePath(VirtualFile src, VirtualFile dst, char separator) {
    java.nio.file.Path from = src.toNioPath().toAbsolutePath().normalize();
    if (!src.isDirectory() && from.getParent() != null) from = from.getParent();
    java.nio.file.Path to = dst.toNioPath().toAbsolutePath().normalize();
    if (!java.util.Objects.equals(from.getRoot(), to.getRoot())) return null;
    return from.relativize(to).toString().replace(File.separatorChar, separator);
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    java.nio.file.Path a = ancestor.toNioPath().toAbsolutePath().normalize();
    java.nio.file.Path f = file.toNioPath().toAbsolutePath().normalize();
    if (!f.startsWith(a)) return null;
    return a.relativize(f).toString().replace(File.separatorChar, separator);
  }

  public static String loadText(VirtualFile file) throws java.io.IOException {
    return new String(file.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8);
  }

  /** The path of a file:// URL (other URLs keep what follows the "://"). */
  public static String pathToUrl(String path) {
    return "file://" + path.replace(java.io.File.separatorChar, '/');
  }

  public static String urlToPath(String url) {
    if (url == null) return null;
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  /** Whether the first URL names the second one's file or a folder above it. */
  public static boolean isEqualOrAncestor(String ancestorUrl, String fileUrl) {
    if (ancestorUrl.equals(fileUrl)) return true;
    String prefix = ancestorUrl.endsWith("/") ? ancestorUrl : ancestorUrl + "/";
    return fileUrl.startsWith(prefix);
  }

  /** Hands the file and every file below it to the processor, depth first, until it returns false. */
  public static boolean processFilesRecursively(VirtualFile root, com.intellij.util.Processor<? super VirtualFile> processor) {
    if (!processor.process(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }
}
