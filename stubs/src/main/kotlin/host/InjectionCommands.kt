// Stand-in for the host IDE: the launcher's `injections FILE`. The descriptor's multi-host injectors are asked for
// the languages injected into each PSI element of the classes they name; each place an injection was given is
// printed as `LINE:COL-LINE:COL LANGUAGE_ID`.
package host

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost

object InjectionCommands {
  /** One place of an injection: [range] inside [host]. */
  class Place(val language: Language, val host: PsiLanguageInjectionHost, val range: TextRange)

  fun injections(project: HostProject, path: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val text = file.text
    for (place in injections(file).flatten()) {
      val start = place.host.textRange.startOffset + place.range.startOffset
      val end = place.host.textRange.startOffset + place.range.endOffset
      println("${Highlighting.position(text, start)}-${Highlighting.position(text, end)} ${place.language.id}")
    }
    return 0
  }

  /** The injections into [file], each as its places in order. */
  fun injections(file: PsiFile): List<List<Place>> = ApplicationManager.getApplication().runReadAction(Computable {
    val registrar = Registrar()
    val injectors = Descriptor.extensions<MultiHostInjector>("com.intellij.multiHostInjector")
    for (element in Highlighting.allElements(file)) {
      for (injector in injectors) {
        if (injector.elementsToInjectIn().any { it.isInstance(element) }) injector.getLanguagesToInject(registrar, element)
      }
    }
    registrar.injections
  })

  private class Registrar : MultiHostRegistrar {
    val injections = mutableListOf<List<Place>>()
    private var language: Language? = null
    private var places = mutableListOf<Place>()

    override fun startInjecting(language: Language): MultiHostRegistrar = startInjecting(language, null)

    override fun startInjecting(language: Language, extension: String?): MultiHostRegistrar {
      check(this.language == null) { "an injection is already started" }
      this.language = language
      places = mutableListOf()
      return this
    }

    override fun addPlace(prefix: String?, suffix: String?, host: PsiLanguageInjectionHost, rangeInsideHost: TextRange): MultiHostRegistrar {
      places += Place(language ?: error("addPlace before startInjecting"), host, rangeInsideHost)
      return this
    }

    override fun doneInjecting() {
      if (places.isNotEmpty()) injections += places
      language = null
    }
  }
}
