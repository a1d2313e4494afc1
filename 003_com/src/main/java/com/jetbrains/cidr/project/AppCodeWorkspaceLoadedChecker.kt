/*
 * Registers the Eager variant of the workspace-loaded check.
 */
package com.jetbrains.cidr.project

import com.jetbrains.cidr.lang.workspace.OCWorkspaceLoadedChecker

internal class AppCodeWorkspaceLoadedChecker : OCWorkspaceLoadedChecker.Eager
