// Stand-in for the IDE platform: a filter of file ids in index lookups (accepts all here).
package com.intellij.util.indexing;

public abstract class IdFilter {
}
