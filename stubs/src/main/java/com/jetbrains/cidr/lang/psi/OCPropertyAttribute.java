// Stand-in for the C-family engine: an attribute of an Objective-C property declaration (`getter=name`, `readonly`).
package com.jetbrains.cidr.lang.psi;

public interface OCPropertyAttribute extends OCElement {
  /** The value after `=` (`name` of `getter=name`), or null for an attribute without one. */
  default String getValue() {
    String text = getText();
    int equals = text.indexOf('=');
    return equals < 0 ? null : text.substring(equals + 1).trim();
  }
}
