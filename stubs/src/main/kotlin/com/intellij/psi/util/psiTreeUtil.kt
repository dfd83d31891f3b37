// Stand-in for the host IDE API: Kotlin helpers over the PSI tree (siblings, parents, element type, offsets).
@file:JvmName("PsiTreeUtilKt")

package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import kotlin.reflect.KClass

/** The siblings of this element in one direction, starting with the element itself when withSelf. */
fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else if (forward) nextSibling else prevSibling) {
    if (forward) it.nextSibling else it.prevSibling
  }

/** This element's parents up to and including the file, starting with the element itself when withSelf. */
fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else parent) { if (it is PsiFile) null else it.parent }

inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)

fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: KClass<out T>, withSelf: Boolean = false): T? {
  @Suppress("UNCHECKED_CAST")
  return parents(withSelf).firstOrNull { e -> classes.any { it.isInstance(e) } } as T?
}

val PsiElement?.elementType: IElementType?
  get() = PsiUtilCore.getElementType(this)

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset
