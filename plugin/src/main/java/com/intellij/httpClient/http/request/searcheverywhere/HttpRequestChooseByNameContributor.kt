/*
 * Supplies HTTP request names to a name-based navigation lookup, using a file-based index that
 * maps request names to the files containing them. processNames streams the index's keys to the
 * caller. processElementsWithName finds the files holding one name, resolves each to PSI, and
 * wraps every HttpRequest with that exact requestName in a navigation item. The item's
 * presentation builds its text from the method, scheme and host, and builds its location from the
 * file name without its extension.
 */
package com.intellij.httpClient.http.request.searcheverywhere

import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.index.HTTP_REQUEST_NAME_INDEX_ID
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FindSymbolParameters
import com.intellij.util.indexing.IdFilter
import javax.swing.Icon

class HttpRequestChooseByNameContributor : ChooseByNameContributorEx {

    override fun processNames(processor: Processor<in String>, scope: GlobalSearchScope, filter: IdFilter?) {
        // Keys pass straight through, and the processor's return value decides whether iteration
        // continues.
        FileBasedIndex.getInstance().processAllKeys(HTTP_REQUEST_NAME_INDEX_ID, processor, scope, filter)
    }

    override fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters) {
        val psiManager = PsiManager.getInstance(parameters.project)

        FileBasedIndex.getInstance()
          .getFilesWithKey(
            HTTP_REQUEST_NAME_INDEX_ID,
            setOf(name),
            { file ->
                val psiFile = psiManager.findFile(file) ?: return@getFilesWithKey true
                // Stops as soon as the processor asks to
                PsiTreeUtil.findChildrenOfType(psiFile, HttpRequest::class.java)
                  .filter { it.requestName == name }
                  .all { processor.process(MyNavigationItem(it, name)) }
            },
            parameters.searchScope
          )
    }

    /**
     * requestIdentifier is the searched name, reused as the item's name and inside the location
     * string.
     */
    private class MyNavigationItem(val request: HttpRequest, val requestIdentifier: String) : NavigationItem {

        override fun getName(): String = requestIdentifier

        override fun getPresentation(): ItemPresentation = object : ItemPresentation {
            override fun getPresentableText(): String {
                val builder = StringBuilder()
                // A request with no explicit method is shown as GET.
                builder.append(request.method?.text ?: "GET")
                builder.append(" ")
                request.requestTarget?.scheme?.let { scheme -> builder.append(scheme.text).append("://") }
                // The host comes from the empty substitutor, unlike the injectors, which take the
                // default one for the project and file.
                builder.append(request.getHttpHost(HttpRequestVariableSubstitutor.empty()))
                return builder.toString()
            }

            // The flag is ignored, so the same icon shows in every state.
            override fun getIcon(unused: Boolean): Icon = RestClientIcons.Http_requests_filetype

            override fun getLocationString(): String {
                // For request "login" in file "auth.http", the message gets "login" and "auth".
                return RestClientBundle.message(
                    "http.request.run.anything.element.from.file.name",
                    requestIdentifier,
                    FileUtil.getNameWithoutExtension(request.containingFile.name)
                )
            }
        }
    }
}
