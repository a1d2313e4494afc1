package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of an image set's Contents.json: an image (ImageSpec) or a variant grouping images
 * (ImageVariant).
 */
public interface ImageSetEntry {
  /** Hands the entry's images to the processor; false where the processor stopped. */
  boolean processImageSpecs(@NotNull Processor<ImageSpec> processor);
}
