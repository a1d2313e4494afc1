// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ide.impl;

public class OpenProjectTask {
}
