// Stand-in for the C-family engine: a header map (header name -> file path).
package com.jetbrains.cidr.lang.hmap;

import java.util.Map;

public interface OCHeaderMap {
  String get(String name);

  Map<String, String> asMap();

  default boolean isEmpty() {
    return asMap().isEmpty();
  }

  static OCHeaderMap emptyMap() {
    return OCMutableHeaderMap.create(0);
  }
}
