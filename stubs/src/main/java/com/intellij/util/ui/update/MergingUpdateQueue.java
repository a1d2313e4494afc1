// Stand-in for the IDE platform: only what this program calls.
package com.intellij.util.ui.update;

public class MergingUpdateQueue {
}
