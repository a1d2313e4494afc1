/*
 * Wraps an image spec and its project as a PSI element with no source text of its own. Its parent
 * is the file the spec finds, and its name is the spec's display name. Equality and hashing both
 * go by the spec alone, so two wrappers of equal specs count as one element.
 */
package com.jetbrains.cidr.xcode.model.xcassets.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PSI element a selected image of an image set stands for: named by its slot, placed at its
 * image file.
 */
public class ImageSpecPsiElement extends FakePsiElement {
  @NotNull private final ImageSpec mySpec;
  @NotNull private final Project myProject;

  public ImageSpecPsiElement(@NotNull ImageSpec spec, @NotNull Project project) {
    mySpec = spec;
    myProject = project;
  }

  @NotNull
  public ImageSpec getImageSpec() {
    return mySpec;
  }

  @Nullable
  @Override
  public PsiElement getParent() {
    // Looked up through the spec on every call rather than stored in a field.
    return mySpec.findFile();
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public String getName() {
    return mySpec.getDisplayName();
  }

  @Override
  public boolean equals(Object o) {
    // Matches hashCode, which also uses only the spec, so equal wrappers hash alike in sets and
    // maps.
    return o instanceof ImageSpecPsiElement && mySpec.equals(((ImageSpecPsiElement)o).mySpec);
  }

  @Override
  public int hashCode() {
    return mySpec.hashCode();
  }
}
