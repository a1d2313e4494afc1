// Stand-in for the IDE platform: a plain counting modification tracker.
package com.intellij.openapi.util;

public class DefaultModificationTracker extends SimpleModificationTracker {
}
