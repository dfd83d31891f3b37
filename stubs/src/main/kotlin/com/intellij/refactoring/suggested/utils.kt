// Stand-in for the host IDE API: Kotlin helpers for an element's offsets in its file and smart pointers.
@file:JvmName("UtilsKt")

package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset

fun <T : PsiElement> T.createSmartPointer(): SmartPsiElementPointer<T> = SmartPointerManager.createPointer(this)
