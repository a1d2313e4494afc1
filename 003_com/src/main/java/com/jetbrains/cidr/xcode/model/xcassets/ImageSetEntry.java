package com.jetbrains.cidr.xcode.model.xcassets;

/**
 * An entry of an image set's Contents.json: an image (ImageSpec) or a variant grouping images
 * (ImageVariant).
 */
public interface ImageSetEntry {
}
