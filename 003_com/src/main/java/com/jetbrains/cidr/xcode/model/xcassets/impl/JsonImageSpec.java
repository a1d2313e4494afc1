/*
 * Wraps one image entry of an asset catalog's JSON as an image spec. Property values are read from
 * a name-to-property map, while edits and deletions go through the JSON object via
 * AssetCatalogUtils. The image file is found by the "filename" property inside the directory that
 * holds the JSON file. The "unassigned" flag marks entries kept without a file: detach sets it
 * when the file exists and otherwise deletes the entry, and deleteIfNotUsed deletes only entries
 * already flagged. Display and scale text come from the image set type.
 */
package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.MatchableImageSpec;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonImageSpec implements MatchableImageSpec {
  @NotNull private final ImageSetType myType;
  /**
   * Keyed by property name; getString, getBool, hasProperty and getAllProperties read only from
   * this map, never from myElement.
   */
  @NotNull private final LinkedHashMap<String, JsonProperty> myData;
  @NotNull private final JsonObject myElement;

  public JsonImageSpec(@NotNull final ImageSetType type, @NotNull final LinkedHashMap<String, JsonProperty> data, @NotNull final JsonObject element) {
    myType = type;
    myData = data;
    myElement = element;
  }

  @Nullable
  @Override
  public String getString(@NotNull final String name) {
    final JsonProperty property = getProperty(name);
    // A missing property gives null rather than an empty string; conversion of the JSON value is
    // left to AssetCatalogUtils.
    if (property == null) return null;

    return AssetCatalogUtils.expressionString(property.getValue());
  }

  @Override
  public boolean getBool(@NotNull final String name) {
    final JsonProperty property = getProperty(name);
    // A missing property counts as false, so an entry without "unassigned" is treated as assigned.
    return property != null && AssetCatalogUtils.expressionBool(property.getValue());
  }

  @Nullable
  public String getFilename() {
    return getString("filename");
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return myType.getDisplayName(this);
  }

  @NotNull
  @Override
  public String getAuxInfo() {
    return myType.getScaleString(this);
  }

  @Override
  public boolean hasProperty(@NotNull final String name) {
    return getProperty(name) != null;
  }

  @Override
  public boolean isUnassigned() {
    return getBool("unassigned");
  }

  @Nullable
  @Override
  public PsiFile findFile() {
    // Must be called under read access; the assertion reports calls made outside it.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final String filename = getFilename();
    final PsiDirectory dir = getDirectory();
    // Null when there is no "filename" property or when the JSON element is no longer valid.
    return filename != null && dir != null ? dir.findFile(filename) : null;
  }

  @Nullable
  private PsiDirectory getDirectory() {
    // An invalid element yields null instead of asking stale PSI for its file.
    if (!myElement.isValid()) return null;

    return myElement.getContainingFile().getParent();
  }

  @Override
  public boolean processImageSpecs(@NotNull final Processor<ImageSpec> processor) {
    return processor.process(this);
  }

  @Override
  public void deleteIfNotUsed() {
    // Assigned entries are left in place; only entries flagged "unassigned" are removed.
    if (isUnassigned()) AssetCatalogUtils.deleteObject(myElement);
  }

  @Nullable
  private JsonProperty getProperty(final String name) {
    return myData.get(name);
  }

  public Collection<String> getAllProperties() {
    return myData.keySet();
  }

  public void detach() {
    // Already detached entries need no change.
    if (isUnassigned()) return;

    // With no file on disk the entry is removed; with a file it is kept and only flagged, so the
    // file stays referenced.
    if (findFile() == null)
      AssetCatalogUtils.deleteObject(myElement);
    else
      AssetCatalogUtils.setProperty(myElement, "unassigned", true);
  }

  @NotNull
  @Override
  public Pair<PsiDirectory, String> getFileInfo(@NotNull final PsiFile file, final boolean forceNewIfExists) {
    final PsiDirectory directory = getDirectory();
    // Callers must use a spec whose JSON element is still valid, since a null directory is
    // dereferenced below.
    OCLog.LOG.assertTrue(directory != null);
    final PsiFile current = findFile();
    final String name = file.getName();
    final PsiFile existing = directory.findFile(name);
    final String newName;
    // The file's own name is kept when nothing by that name exists in the directory, or, unless
    // forced, when the existing file is the file itself or the one this spec already uses.
    // Example: dropping a different icon.png where icon.png already exists gets a new name built
    // from "icon" and "png" that does not exist yet.
    if (existing == null || !forceNewIfExists && (existing == file || existing == current))
      newName = name;
    else {
      final String nameNoExt = FileUtilRt.getNameWithoutExtension(name);
      final String ext = FileUtilRt.getExtension(name);

      final File dir = new File(directory.getVirtualFile().getPath());
      final File newFile = FileUtil.findSequentNonexistentFile(dir, nameNoExt, ext);

      newName = newFile.getName();
    }
    return Pair.create(directory, newName);
  }

  @Override
  public void setFile(@Nullable final PsiFile file) {
    // The new file must already sit in the same directory as the JSON file.
    OCLog.LOG.assertTrue(file == null || getDirectory() == file.getParent());

    // Clearing the file of an unassigned entry deletes the entry; otherwise "filename" is set to
    // the file name, or to null when clearing.
    if (file == null && isUnassigned())
      deleteIfNotUsed();
    else
      AssetCatalogUtils.setProperty(myElement, "filename", file == null ? null : file.getName());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final JsonImageSpec imageSpec = (JsonImageSpec)o;

    // Equality uses the type and JSON element only, not the property map; hashCode below uses the
    // same two fields.
    if (!myType.equals(imageSpec.myType)) return false;
    if (!myElement.equals(imageSpec.myElement)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myType.hashCode();
    result = 31 * result + myElement.hashCode();
    return result;
  }

  @NonNls
  @Override
  public String toString() {
    return "JsonImageSpec(" + getDisplayName() + ", " + getAuxInfo() + ")";
  }
}
