// Stand-in for the IDE platform: converts a value into another.
package com.intellij.util.containers;

public interface Convertor<Src, Dst> {
  Dst convert(Src o);
}
