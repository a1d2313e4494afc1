package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of image set, told by its folder's extension (e.g. "imageset"): how it names its images,
 * how it reads a set's folder, and the templates of new sets.
 */
public interface ImageSetType {
  @NotNull
  String getExtension();

  /** The name of an image's slot (idiom, orientation, ...). */
  @NotNull
  String getDisplayName(@NotNull ImagePropertiesHolder spec);

  /** The image's scale (or subtype) as shown beside its name. */
  @NotNull
  String getScaleString(@NotNull ImagePropertiesHolder spec);

  @NotNull
  ImageSetTypeInfo getInfo(@NotNull Project project);

  @NotNull
  ImageSetData dataForDirectory(@NotNull PsiDirectory directory);

  @NotNull
  Supplier<String> getDynamicActionName();

  @NotNull
  String getDialogTitle();
}
