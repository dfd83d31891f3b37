package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRunBlock

/**
 * The request file that [runBlock] runs a request of: the file its path names (null when the path
 * does not resolve to a request file), or its own file for `run #name`.
 */
fun getRunRequestContainingFile(runBlock: HttpRunBlock): HttpRequestPsiFile? {
  val path = runBlock.includeFilePath ?: return runBlock.containingFile as? HttpRequestPsiFile
  return path.references.firstNotNullOfOrNull { it.resolve() } as? HttpRequestPsiFile
}
