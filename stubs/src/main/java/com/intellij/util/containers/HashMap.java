// Stand-in for the IDE platform: its older hash map class (a plain java.util.HashMap).
package com.intellij.util.containers;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
