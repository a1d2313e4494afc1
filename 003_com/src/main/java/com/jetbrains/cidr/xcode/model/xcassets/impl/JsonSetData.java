package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetEntry;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.templates.ImageSpecTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image set whose folder describes its images in Contents.json: one image (JsonImageSpec) for each object of its
 * "images" array, in order. A folder without a readable Contents.json has no images.
 */
final class JsonSetData extends ImageSetData {
  private static final String CONTENTS = "Contents.json";
  /** A new set's Contents.json, as Xcode writes it; its images are added to the array. */
  private static final String NEW_CONTENTS = "{\n  \"images\" : [\n  ],\n  \"info\" : {\n    \"author\" : \"xcode\",\n    \"version\" : 1\n  }\n}\n";

  @NotNull private final ImageSetType myType;
  @NotNull private final PsiDirectory myDirectory;

  JsonSetData(@NotNull ImageSetType type, @NotNull PsiDirectory directory) {
    myType = type;
    myDirectory = directory;
  }

  @NotNull
  @Override
  public List<? extends ImageSetEntry> getEntries() {
    List<JsonImageSpec> specs = AssetCatalogUtils.readSpecs(myType, myDirectory.findFile(CONTENTS));
    return specs == null ? Collections.emptyList() : specs;
  }

  /** The images are added to the "images" array of Contents.json, which is made where the folder has none. */
  @Override
  public void addImages(@NotNull List<ImageSpecTemplate> templates) {
    PsiFile file = myDirectory.findFile(CONTENTS);
    if (file == null) {
      try {
        VirtualFile created = myDirectory.getVirtualFile().findOrCreateChildData(this, CONTENTS);
        VfsUtil.saveText(created, NEW_CONTENTS);
        file = PsiManager.getInstance(myDirectory.getProject()).findFile(created);
      }
      catch (IOException e) {
        OCLog.LOG.warn("Cannot create " + CONTENTS + " in " + myDirectory.getVirtualFile().getPath() + ": " + e.getMessage());
        return;
      }
    }
    JsonArray images = findImages(file);
    if (images == null) {
      OCLog.LOG.warn("No \"images\" array in " + file.getVirtualFile().getPath());
      return;
    }
    List<Map<String, String>> objects = new ArrayList<>();
    for (ImageSpecTemplate template : templates) {
      objects.add(template.getExactProperties());
    }
    AssetCatalogUtils.addObjects(images, objects);
  }

  @Nullable
  private static JsonArray findImages(@Nullable PsiFile file) {
    if (!(file instanceof JsonFile) || !(((JsonFile)file).getTopLevelValue() instanceof JsonObject)) return null;
    JsonProperty images = ((JsonObject)((JsonFile)file).getTopLevelValue()).findProperty("images");
    return images != null && images.getValue() instanceof JsonArray ? (JsonArray)images.getValue() : null;
  }
}
