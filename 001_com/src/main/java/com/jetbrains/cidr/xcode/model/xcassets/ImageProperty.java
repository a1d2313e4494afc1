/*
 * String keys used for image properties in asset catalogs, plus the values that some of them take,
 * grouped into nested interfaces for idiom, subtype and extent.
 */
package com.jetbrains.cidr.xcode.model.xcassets;

public interface ImageProperty {
  String UNASSIGNED = "unassigned";

  String SUBTYPE = "subtype";
  String SCALE = "scale";
  String IDIOM = "idiom";
  String MIN_VERSION = "minimum-system-version";
  String ORIENTATION = "orientation";
  String SIZE = "size";
  String EXTENT = "extent";
  String FILENAME = "filename";

  interface Idioms {
    String UNIVERSAL = "universal";
    String IPHONE = "iphone";
    String IPAD = "ipad";
    String MAC = "mac";
  }

  interface Subtypes {
    String R4 = "retina4";
  }

  interface Extents {
    String STATUS_BAR = "to-status-bar";
  }
}
