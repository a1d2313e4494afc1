// Stand-in for the IDE platform: a named, versioned attribute stored per file (kept in memory here).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps attribute bytes in a static in-memory map keyed by id, version and path, so they vanish
 * when the process ends, unlike the platform, which stores them on disk.
 */
public class FileAttribute {
  private static final Map<String, byte[]> ourData = new ConcurrentHashMap<>();

  private final String myId;
  private final int myVersion;
  private final boolean myFixedSize;

  public FileAttribute(String id, int version, boolean fixedSize) {
    myId = id;
    myVersion = version;
    myFixedSize = fixedSize;
  }

  private String key(VirtualFile file) {
    return myId + "@" + myVersion + ":" + file.getPath();
  }

  public DataOutputStream writeFileAttribute(VirtualFile file) {
    String key = key(file);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream() {
      @Override
      public void close() {
        ourData.put(key, toByteArray());
      }
    };
    return new DataOutputStream(bytes);
  }

  public DataInputStream readFileAttribute(VirtualFile file) {
    byte[] data = ourData.get(key(file));
    return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
  }
}
