/*
 * Models one Xcode file type read from a plist dictionary, with its id, optional base type id,
 * language, extensions, filename patterns, MIME types and a set of tri-state flags. Each flag
 * getter returns the type's own value when it is set and otherwise asks the base type, which the
 * manager looks up by the stored base id. Answers are therefore inherited along the base chain and
 * come out false where no base exists. Text detection adds a MIME-type rule and caches its result,
 * while the other getters recompute on every call.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleFileType {
  public static final String TEXT = "text";
  public static final String FOLDER = "folder";
  public static final String ASSET_CATALOG = "folder.assetcatalog";

  public static final String SOURCECODE_OBJCPP = "sourcecode.cpp.objcpp";

  public static final String SOURCECODE_CPP = "sourcecode.cpp.cpp";
  public static final String SOURCECODE_C = "sourcecode.c.c";
  public static final String SOURCECODE_OBJC = "sourcecode.c.objc";

  public static final String SOURCECODE_GLSL = "sourcecode.glsl";

  @Deprecated
  public static final String XCDATAMODELD = "wrapper.xcdatamodeld";

  @NotNull
  private final AppleFileTypeManager manager;
  @NotNull
  private final String identifier;
  @Nullable
  private final String basedOn;
  @Nullable
  private final Boolean textFlag;
  @Nullable
  private final Boolean sourceCodeFlag;
  @Nullable
  private final Boolean plistFlag;
  @Nullable
  private final Boolean indexFlag;
  @Nullable
  private final Boolean frameworkWrapperFlag;
  @Nullable
  private final Boolean projectWrapperFlag;
  @Nullable
  private final Boolean folderFlag;
  @Nullable
  private final Boolean libraryFlag;
  @Nullable
  private final Boolean applicationFlag;
  private final Boolean applicationExtensionFlag;
  @Nullable
  private final Boolean executableFlag;
  @Nullable
  private final Boolean wrapperFolderFlag;
  @Nullable
  private final String language;
  @NotNull
  private final List<String> extensions;
  @NotNull
  private final List<Pattern> filenamePatterns;
  @NotNull
  private final List<String> mimeTypes;

  /**
   * Holds the result of detectTextFile once isTextFile has run; it is volatile so a stored value
   * is seen by other threads, though two racing first calls may each run the detection.
   */
  private volatile Boolean textFileCache;

  AppleFileType(@NotNull Plist plist, @NotNull AppleFileTypeManager manager) {
    this.manager = manager;

    identifier = plist.getNotNullString("Identifier");
    basedOn = plist.getString("BasedOn");

    // A null flag means the type has no value of its own, and the matching getter then defers to
    // the base type instead of answering false.
    textFlag = plist.getBoolean("IsTextFile");
    sourceCodeFlag = plist.getBoolean("IsSourceCode");
    indexFlag = plist.getBoolean("IncludeInIndex");
    frameworkWrapperFlag = plist.getBoolean("IsFrameworkWrapper");
    projectWrapperFlag = plist.getBoolean("IsProjectWrapper");
    folderFlag = plist.getBoolean("IsFolder");
    wrapperFolderFlag = plist.getBoolean("IsWrapperFolder");
    applicationFlag = plist.getBoolean("IsApplication");
    applicationExtensionFlag = plist.getBoolean("IsApplicationExtension");
    executableFlag = plist.getBoolean("IsExecutable");
    libraryFlag = plist.getBoolean("IsLibrary");
    language = plist.getString("Language");

    // This is only ever true or null, never false: a language of xcode.lang.plist gives true, and
    // any other language, such as xcode.lang.c, leaves it null so that isPlist asks the base type.
    plistFlag = "xcode.lang.plist".equals(language) ? true : null;
    extensions = Collections.unmodifiableList(plist.getAttributeList("Extensions", String.class, Collections.<String>emptyList()));
    List<String> patterns = plist.getAttributeList("FilenamePatterns", String.class, Collections.<String>emptyList());
    ArrayList<Pattern> result = new ArrayList<Pattern>();
    // each pattern is tried both as a regular expression and as an Ant-style pattern
    for (String pattern : patterns) {
      // A pattern that fails to compile is skipped, so each entry adds zero, one or two patterns;
      // for example "*.h" is not a valid regular expression, so only its Ant-converted form is
      // kept.
      try {
        result.add(Pattern.compile(pattern));
      }
      catch (Exception e) {
      }
      try {
        result.add(Pattern.compile(FileUtil.convertAntToRegexp(pattern)));
      }
      catch (Exception e) {
      }
    }
    result.trimToSize();
    // With no usable patterns the shared empty list is used instead of wrapping the empty
    // ArrayList.
    filenamePatterns = result.isEmpty() ? Collections.<Pattern>emptyList() : Collections.unmodifiableList(result);

    mimeTypes = Collections.unmodifiableList(plist.getAttributeList("MIMETypes", String.class, Collections.<String>emptyList()));
  }

  @NotNull
  public String getId() {
    return identifier;
  }

  @Nullable
  public AppleFileType getBaseType() {
    // The base is looked up by id on each call rather than stored, so it reflects whatever the
    // manager holds for basedOn at that moment.
    return manager.findFileTypeById(basedOn);
  }

  public boolean isSourceCode() {
    // An own value wins even when it is false, so a type can switch off a flag that its base sets;
    // with no own value and no base, the answer is false.
    if (sourceCodeFlag != null) return sourceCodeFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isSourceCode();
  }

  public boolean isPlist() {
    if (plistFlag != null) return plistFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isPlist();
  }

  public boolean isTextFile() {
    if (textFileCache == null) textFileCache = detectTextFile();
    return textFileCache;
  }

  /**
   * Precedence is an explicit IsTextFile value, then the MIME list, then the base type. For
   * example, MIME types [application/json, text/plain] give true, while [image/png] gives false
   * without consulting the base.
   */
  private boolean detectTextFile() {
    if (textFlag != null) return textFlag;
    if (!mimeTypes.isEmpty()) {
      // presence of list of MIME types is sufficient to determine text or not:
      // all types which have "text/" type in list of MIME types
      for (String mimeType : mimeTypes) {
        if (mimeType.startsWith("text/")) return true;
      }
      // no "text/" types => not a text
      return false;
    }

    final AppleFileType base = getBaseType();
    return base != null && base.isTextFile();
  }

  public boolean isHeader() {
    // Source code that is not included in the index counts as a header; both answers are inherited
    // separately, so they may come from different ancestors.
    return isSourceCode() && !isIncludedInIndex();
  }

  private boolean isIncludedInIndex() {
    if (indexFlag != null) return indexFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isIncludedInIndex();
  }

  public boolean isFrameworkWrapper() {
    if (frameworkWrapperFlag != null) return frameworkWrapperFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isFrameworkWrapper();
  }

  public boolean isLibrary() {
    if (libraryFlag != null) return libraryFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isLibrary();
  }

  public boolean isApplication() {
    if (applicationFlag != null) return applicationFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isApplication();
  }

  public boolean isApplicationExtension() {
    if (applicationExtensionFlag != null) return applicationExtensionFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isApplicationExtension();
  }

  public boolean isExecutable() {
    if (executableFlag != null) return executableFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isExecutable();
  }

  public boolean isFolder() {
    if (folderFlag != null) return folderFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isFolder();
  }

  public boolean isWrapperFolder() {
    if (wrapperFolderFlag != null) return wrapperFolderFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isWrapperFolder();
  }

  public boolean isProjectWrapper() {
    if (projectWrapperFlag != null) return projectWrapperFlag;
    final AppleFileType base = getBaseType();
    return base != null && base.isProjectWrapper();
  }

  @Nullable
  public String getLanguage() {
    return language;
  }

  @NotNull
  public List<String> getExtensions() {
    return extensions;
  }

  @NotNull
  public List<Pattern> getFilenamePatterns() {
    return filenamePatterns;
  }

  @Override
  public String toString() {
    // Prints the id, followed by the base id in parentheses when one is set; for example, a type
    // sourcecode.cpp.objcpp based on sourcecode.cpp.cpp prints
    // sourcecode.cpp.objcpp(sourcecode.cpp.cpp).
    StringBuilder sb = new StringBuilder();
    sb.append(identifier);
    if (basedOn != null) {
      sb.append("(").append(basedOn).append(")");
    }
    return sb.toString();
  }
}
