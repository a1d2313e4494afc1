package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.xcassets.ImagePropertiesHolder;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetEntry;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A macOS icon set (.iconset): no Contents.json; each image is a file named icon_WxH[@2x].png,
 * whose name gives its size and scale. Other files are no images of the set.
 */
final class IconSetData extends ImageSetData {
  private static final Pattern ICON_NAME = Pattern.compile("icon_(\\d+x\\d+)(@(\\d+x))?\\.png");

  @NotNull private final ImageSetType myType;
  @NotNull private final PsiDirectory myDirectory;

  IconSetData(@NotNull ImageSetType type, @NotNull PsiDirectory directory) {
    myType = type;
    myDirectory = directory;
  }

  @NotNull
  @Override
  public List<? extends ImageSetEntry> getEntries() {
    VirtualFile[] children = myDirectory.getVirtualFile().getChildren();
    List<VirtualFile> files = new ArrayList<>(Arrays.asList(children));
    files.sort(Comparator.comparing(VirtualFile::getName));
    List<ImageSpec> result = new ArrayList<>();
    for (VirtualFile file : files) {
      Matcher matcher = ICON_NAME.matcher(file.getName());
      if (!matcher.matches()) continue;
      String scale = matcher.group(3) == null ? "1x" : matcher.group(3);
      result.add(new Icon(Map.of("idiom", "mac", "size", matcher.group(1), "scale", scale, "filename", file.getName())));
    }
    return result;
  }

  private final class Icon implements ImageSpec, ImagePropertiesHolder {
    @NotNull private final Map<String, String> myProperties;

    Icon(@NotNull Map<String, String> properties) {
      myProperties = properties;
    }

    @Nullable
    @Override
    public String getString(@NotNull String name) {
      return myProperties.get(name);
    }

    @Override
    public boolean getBool(@NotNull String name) {
      return false;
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
      return false;
    }

    @Nullable
    @Override
    public PsiFile findFile() {
      return myDirectory.findFile(myProperties.get("filename"));
    }

    @Override
    public boolean processImageSpecs(@NotNull Processor<ImageSpec> processor) {
      return processor.process(this);
    }

    /** An icon set's image is its file, never unassigned: nothing to take out. */
    @Override
    public void deleteIfNotUsed() {
    }

    /** A file dropped on the icon takes the icon's file name in the set's folder. */
    @NotNull
    @Override
    public Pair<PsiDirectory, String> getFileInfo(@NotNull PsiFile file, boolean forceNewIfExists) {
      return Pair.create(myDirectory, myProperties.get("filename"));
    }

    /** The icon is its file (named for its size and scale): there is nothing to record. */
    @Override
    public void setFile(@Nullable PsiFile file) {
    }
  }
}
