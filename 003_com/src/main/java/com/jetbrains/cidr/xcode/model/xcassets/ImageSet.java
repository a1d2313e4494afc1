package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.xcassets.templates.ImageSpecTemplate;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image set of an asset catalog: its folder (e.g. Logo.imageset) and its type, which reads the
 * folder's entries.
 */
public final class ImageSet {
  @NotNull private final ImageSetType myType;
  @NotNull private final PsiDirectory myDirectory;

  public ImageSet(@NotNull ImageSetType type, @NotNull PsiDirectory directory) {
    myType = type;
    myDirectory = directory;
  }

  @NotNull
  public PsiDirectory getDirectory() {
    return myDirectory;
  }

  /**
   * Read anew on each call, so the entries follow the folder's Contents.json.
   */
  @NotNull
  public List<? extends ImageSetEntry> getEntries() {
    return myType.dataForDirectory(myDirectory).getEntries();
  }

  /** The targets of the set's type, as its templates give them. */
  @NotNull
  public List<ImageTarget> getImageTargets() {
    return myType.getInfo(myDirectory.getProject()).getTargets();
  }

  /** True where the set has an image (not unassigned) of each image the target asks for. */
  public boolean hasTarget(@NotNull ImageTarget target) {
    List<MatchableImageSpec> specs = getAssignedSpecs();
    for (ImageSpecTemplate template : target.getSpecs()) {
      if (findMatch(template, specs) == null) return false;
    }
    return !target.getSpecs().isEmpty();
  }

  /**
   * Selected, the images the target asks for and the set lacks are added; unselected, the target's images that no other
   * target the set has asks for leave the set (an image whose file is there stays, unassigned). One undoable command.
   */
  public void setTargetSelected(@NotNull Project project, @NotNull ImageTarget target, boolean selected) {
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> {
      List<MatchableImageSpec> specs = getAssignedSpecs();
      if (selected) {
        List<ImageSpecTemplate> missing = new ArrayList<>();
        for (ImageSpecTemplate template : target.getSpecs()) {
          if (findMatch(template, specs) == null) missing.add(template);
        }
        if (!missing.isEmpty()) myType.dataForDirectory(myDirectory).addImages(missing);
        return;
      }
      List<ImageTarget> kept = new ArrayList<>();
      for (ImageTarget other : getImageTargets()) {
        if (!other.equals(target) && hasTarget(other)) kept.add(other);
      }
      for (MatchableImageSpec spec : specs) {
        if (isOfTarget(spec, target) && kept.stream().noneMatch(other -> isOfTarget(spec, other))) spec.detach();
      }
    }), null, null);
  }

  private static boolean isOfTarget(@NotNull MatchableImageSpec spec, @NotNull ImageTarget target) {
    return target.getSpecs().stream().anyMatch(template -> template.matches(spec));
  }

  @Nullable
  private static MatchableImageSpec findMatch(@NotNull ImageSpecTemplate template, @NotNull List<MatchableImageSpec> specs) {
    return specs.stream().filter(template::matches).findFirst().orElse(null);
  }

  /** The set's images that can be matched against templates, unassigned ones left out. */
  @NotNull
  private List<MatchableImageSpec> getAssignedSpecs() {
    List<MatchableImageSpec> result = new ArrayList<>();
    Processor<ImageSpec> collect = spec -> {
      if (spec instanceof MatchableImageSpec && !spec.isUnassigned()) result.add((MatchableImageSpec)spec);
      return true;
    };
    for (ImageSetEntry entry : getEntries()) {
      entry.processImageSpecs(collect);
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ImageSet)) return false;
    ImageSet that = (ImageSet)o;
    return myType.equals(that.myType) && myDirectory.equals(that.myDirectory);
  }

  @Override
  public int hashCode() {
    return 31 * myType.hashCode() + myDirectory.hashCode();
  }
}
