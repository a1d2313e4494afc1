// Stand-in for the IDE platform: the builder of project-opening options, by its platform name.
package com.intellij.ide.impl

typealias OpenProjectTaskBuilder = OpenProjectTask.Builder
