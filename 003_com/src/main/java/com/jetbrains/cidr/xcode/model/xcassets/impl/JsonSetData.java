package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.xcassets.ImagePropertiesHolder;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetEntry;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image set whose folder describes its images in Contents.json: one image for each object of
 * its "images" array, in order. A folder without a readable Contents.json has no images.
 */
final class JsonSetData extends ImageSetData {
  @NotNull private final ImageSetType myType;
  @NotNull private final PsiDirectory myDirectory;

  JsonSetData(@NotNull ImageSetType type, @NotNull PsiDirectory directory) {
    myType = type;
    myDirectory = directory;
  }

  @NotNull
  @Override
  public List<? extends ImageSetEntry> getEntries() {
    VirtualFile contents = myDirectory.getVirtualFile().findChild("Contents.json");
    if (contents == null) return Collections.emptyList();
    JsonElement root;
    try {
      root = JsonParser.parseString(VfsUtilCore.loadText(contents));
    }
    catch (IOException | JsonParseException e) {
      OCLog.LOG.warn("Cannot read " + contents.getPath() + ": " + e.getMessage());
      return Collections.emptyList();
    }
    JsonElement images = root.isJsonObject() ? root.getAsJsonObject().get("images") : null;
    if (images == null || !images.isJsonArray()) return Collections.emptyList();
    List<ImageSpec> result = new ArrayList<>();
    for (JsonElement image : images.getAsJsonArray()) {
      if (image.isJsonObject()) result.add(new Spec(myType, myDirectory, image.getAsJsonObject()));
    }
    return result;
  }

  /** One object of the "images" array. */
  private static final class Spec implements ImageSpec, ImagePropertiesHolder {
    @NotNull private final ImageSetType myType;
    @NotNull private final PsiDirectory myDirectory;
    @NotNull private final JsonObject myData;

    Spec(@NotNull ImageSetType type, @NotNull PsiDirectory directory, @NotNull JsonObject data) {
      myType = type;
      myDirectory = directory;
      myData = data;
    }

    @Nullable
    @Override
    public String getString(@NotNull String name) {
      JsonElement value = myData.get(name);
      return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : null;
    }

    @Override
    public boolean getBool(@NotNull String name) {
      JsonElement value = myData.get(name);
      return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && value.getAsBoolean();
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
    public boolean isUnassigned() {
      return getBool("unassigned");
    }

    /** The file the image names, in the set's folder; null where it names none or the file is missing. */
    @Nullable
    @Override
    public PsiFile findFile() {
      String filename = getString("filename");
      return filename == null ? null : myDirectory.findFile(filename);
    }

    @Override
    public boolean processImageSpecs(@NotNull Processor<ImageSpec> processor) {
      return processor.process(this);
    }

    /** An unassigned image's object is taken out of the "images" array of the set's Contents.json. */
    @Override
    public void deleteIfNotUsed() {
      if (!isUnassigned()) return;
      VirtualFile contents = myDirectory.getVirtualFile().findChild("Contents.json");
      if (contents == null) return;
      try {
        JsonElement root = JsonParser.parseString(VfsUtilCore.loadText(contents));
        JsonElement images = root.isJsonObject() ? root.getAsJsonObject().get("images") : null;
        if (images == null || !images.isJsonArray() || !images.getAsJsonArray().remove(myData)) return;
        Files.writeString(contents.toNioPath(), new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n");
      }
      catch (IOException | JsonParseException e) {
        OCLog.LOG.warn("Cannot update " + contents.getPath() + ": " + e.getMessage());
      }
    }

    @Override
    public String toString() {
      return getDisplayName() + " " + getAuxInfo();
    }
  }
}
