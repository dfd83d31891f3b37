/*
 * Builds and parses text hints that link test-runner nodes back to source. A test hint is a
 * scheme, a local path and a line number; a request hint is a protocol, a file URL, a separator
 * and the request's unique name. getTestLocationHint pairs with parseTestLocation, and
 * getRequestLocationHint pairs with parseRequestLocation. Both parsers expect only the text after
 * "://", since they pass the leading part straight to file lookups. Each parser returns null as
 * soon as any step fails to resolve.
 */
@file:JvmName("HttpClientTestLocations")

package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.Location
import com.intellij.execution.PsiLocation
import com.intellij.httpClient.http.request.getUniqueName
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiFileIdentifiersScope
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.openapi.module.Module

private const val LOCATION_TEST_SCHEME = "http-client-test"

private const val LOCATION_REQUEST_PROTOCOL = "http-client"
/**
 * Unusual text so that splitting a hint gives exactly two parts; a URL or name that contains it
 * makes parseRequestLocation return null.
 */
private const val LOCATION_REQUEST_SEPARATOR = "?|_____id______|="

fun getTestLocationHint(fileUrl: String, line: Int): String {
  return "${LOCATION_TEST_SCHEME}://${fileUrl}:$line"
}

internal fun parseTestLocation(project: Project, location: String): Location<PsiElement>? {
  val lastColon = location.lastIndexOf(':')
  if (lastColon == -1) return null

  val fileUrl = location.substring(0, lastColon)
  val line = location.substring(lastColon + 1).toIntOrNull() ?: return null

  val destinationFile = LocalFileSystem.getInstance().findFileByPath(fileUrl) ?: return null
  val psiFile = PsiManager.getInstance(project).findFile(destinationFile) ?: return null

  // The location points at the whole file, not an element on the line. The line is used only by
  // getOpenFileDescriptor, at column 0, and no module or ancestors are reported.
  return object : Location<PsiElement>() {
    override fun getProject(): Project = project

    override fun getPsiElement(): PsiElement = psiFile

    override fun getOpenFileDescriptor(): OpenFileDescriptor {
      return OpenFileDescriptor(project, destinationFile, line, 0)
    }

    override fun getModule(): Module? = null

    override fun <T : PsiElement?> getAncestors(ancestorClass: Class<T>?, strict: Boolean): Iterator<Location<T>> {
      return emptyList<Location<T>>().iterator()
    }
  }
}

fun getRequestLocationHint(request: SmartPsiElementPointer<HttpRequest>): String? {
  // PSI is read inside a read action; a file with no virtual file, or a pointer whose element is
  // gone, yields null instead of a hint.
  return runReadAction {
    val fileUrl = request.virtualFile?.url ?: return@runReadAction null
    val requestName = (request.element ?: return@runReadAction null).getUniqueName()

    "${LOCATION_REQUEST_PROTOCOL}://${fileUrl}${LOCATION_REQUEST_SEPARATOR}${requestName}"
  }
}

internal fun parseRequestLocation(project: Project, location: String): Location<PsiElement>? {
  // Anything other than exactly two parts, such as a missing separator, is rejected.
  val urlAndName = location.split(LOCATION_REQUEST_SEPARATOR)
  if (urlAndName.size != 2) return null

  val destinationFile = VirtualFileManager.getInstance().findFileByUrl(urlAndName[0]) ?: return null
  val psiFile = PsiManager.getInstance(project).findFile(destinationFile)

  if (psiFile !is HttpRequestPsiFile) return null

  // The name is resolved through the file's identifier scope to an execution block and then its
  // request; a null at any step gives null.
  return psiFile
    .let { HttpRequestPsiFileIdentifiersScope(it) }
    .resolveExecutionBlock(urlAndName[1])?.requestBlock?.request
    ?.let { PsiLocation(it) }
}
