package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The Xcode file types (the "FileType" specifications: identifiers such as {@code sourcecode.swift}, the
 * extensions and file-name patterns they claim, and the types they are based on). The application service reads
 * the specifications shipped in {@link #SPECS_RESOURCE}.
 */
public class AppleFileTypeManager {
  public static final String SPECS_RESOURCE = "/xcode/FileTypes.xcspec";

  @NotNull private final Map<String, AppleFileType> myTypesById = new LinkedHashMap<>();

  /** The application service, reading the shipped specifications. */
  public AppleFileTypeManager() {
    this(loadShippedSpecs());
  }

  public AppleFileTypeManager(@NotNull List<Plist> specs) {
    for (Plist each : specs) {
      if (!"FileType".equals(each.getString("Type", "FileType"))) continue;
      AppleFileType type = new AppleFileType(each, this);
      if (type.getId().isEmpty()) {
        XCLog.LOG.warn("File type specification without an identifier: " + each);
        continue;
      }
      myTypesById.put(type.getId(), type);
    }
  }

  @NotNull
  public static AppleFileTypeManager getInstance() {
    return ApplicationManager.getApplication().getService(AppleFileTypeManager.class);
  }

  @NotNull
  private static List<Plist> loadShippedSpecs() {
    try (InputStream in = AppleFileTypeManager.class.getResourceAsStream(SPECS_RESOURCE)) {
      if (in == null) {
        XCLog.LOG.warn("File type specifications not found: " + SPECS_RESOURCE);
        return Collections.emptyList();
      }
      return SpecListHelper.readSpecs(new XMLPlistDriver().read(in.readAllBytes()), "FileType", plist -> plist);
    }
    catch (IOException e) {
      XCLog.LOG.warn("Cannot read file type specifications " + SPECS_RESOURCE, e);
      return Collections.emptyList();
    }
  }

  @NotNull
  public List<AppleFileType> getFileTypes() {
    return Collections.unmodifiableList(new ArrayList<>(myTypesById.values()));
  }

  @Nullable
  public AppleFileType findFileTypeById(@Nullable String id) {
    return id == null ? null : myTypesById.get(id);
  }

  /**
   * The type claiming the name: a type whose file-name pattern matches the whole name wins; otherwise the type
   * with the longest matching extension (so {@code xcdatamodeld} beats {@code d}); null when none matches.
   */
  @Nullable
  public AppleFileType findFileTypeByFilename(@NotNull String fileName) {
    for (AppleFileType type : myTypesById.values()) {
      for (Pattern pattern : type.getFilenamePatterns()) {
        if (pattern.matcher(fileName).matches()) return type;
      }
    }
    String lowerName = fileName.toLowerCase(Locale.ROOT);
    AppleFileType best = null;
    int bestLength = 0;
    for (AppleFileType type : myTypesById.values()) {
      for (String extension : type.getExtensions()) {
        String suffix = "." + extension.toLowerCase(Locale.ROOT);
        if (lowerName.endsWith(suffix) && lowerName.length() > suffix.length() && extension.length() > bestLength) {
          best = type;
          bestLength = extension.length();
        }
      }
    }
    return best;
  }

  /** Whether the file is a framework bundle ({@code .framework}, {@code .xcframework}). */
  public boolean isFramework(@Nullable VirtualFile file) {
    if (file == null) return false;
    AppleFileType type = findFileTypeByFilename(file.getName());
    return type != null && type.isFrameworkWrapper();
  }
}
