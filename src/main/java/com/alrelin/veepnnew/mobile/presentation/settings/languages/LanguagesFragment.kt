/*
 * Shows a list of languages fed by LanguagesViewModel's LiveData, records the user's pick in the
 * view model, and passes the chosen language code to the hosting activity when the screen pauses.
 * The view model is created in onCreate, the Anko layout and adapter are built in onCreateView,
 * and each list the observer receives goes into the adapter.
 */
package com.alrelin.veepnnew.mobile.presentation.settings.languages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.a.a.b.a_2
import com.alrelin.veepnnew.domain.global.models.Language
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.settings.languages.adapter.LanguagesAdapter
import org.jetbrains.anko.AnkoContext

class LanguagesFragment : BaseFragment() {
    private val languageLayout = LanguagesLayout()
    private lateinit var viewModel: LanguagesViewModel
    private lateinit var languagesAdapter: LanguagesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Without a context no layout is built and the fragment returns no view.
        context?.let {
            languageLayout.apply {
                createView(AnkoContext.create(it, it))
                setupViews()
            }
            return languageLayout.root
        }

        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LanguagesViewModel::class.java)

        // The observer is registered before languagesAdapter is set, but LiveData delivers values
        // only once the fragment is started, which comes after onCreateView has set it.
        observeLanguages()
    }

    private fun setupViews() {
        languageLayout.header.backButton.setOnClickListener { goBack() }

        languagesAdapter = LanguagesAdapter().apply {
            // A selection only updates the view model; nothing reaches the activity until onPause.
            setListener(object: LanguagesAdapter.LanguageSelectionListener {
                override fun onLanguageSelected(language: Language) {
                    viewModel.selectLanguage(language)
                }
            })
        }

        languageLayout.languagesList.run {
            layoutManager = LinearLayoutManager(languageLayout.root.context)
            adapter = languagesAdapter
        }
    }

    private fun observeLanguages() {
        viewModel.languages.observe(this, Observer<List<Language>> {
            // Null emissions are ignored, so the adapter keeps its previous items.
            it?.let {
                languagesAdapter.setItems(it)
            }
        })
    }

    override fun onPause() {
        // Apply the selected language to the hosting activity
        activity?.let {
            // Nothing is passed when no language was selected, its code is null, or the activity
            // is not an a_2.
            viewModel.selectedLanguage?.code?.let { language ->
                (it as? a_2)?.a(language)
            }
        }
        super.onPause()
    }
}
