// Stand-in for the host IDE API: project helpers; the stand-in's projects are folders with an `.idea` folder.
@file:JvmName("ProjectKt")

package com.intellij.project

import com.intellij.openapi.project.Project

val Project.isDirectoryBased: Boolean
  get() = true
