// Stand-in for the IDE platform: how a build step or a build ended.
package com.intellij.build.events;

public interface EventResult {
}
