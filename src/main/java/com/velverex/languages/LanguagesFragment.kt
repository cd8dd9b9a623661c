/*
 * Shows a list of languages and records the user's pick in the view model. onCreateView builds the
 * view, binds it into the component and wires the widgets. Picks go from the adapter to the view
 * model, and the view model's languages stream feeds the adapter. When the view is destroyed, the
 * chosen language's name is passed up as a title.
 */
package com.velverex.languages

import app.language.LanguageListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.base.BaseFragment
import languages.ui.LanguagesComponent
import languages.LanguagesViewModel
import model.Language
import navigation.TitleHost
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.anko.AnkoViewManager

class LanguagesFragment : BaseFragment() {

    private val _binding = LanguagesComponent()

    private val viewModel: LanguagesViewModel by viewModel()
    private lateinit var languagesAdapter: LanguageListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no attached context, no view is built and null is returned.
        return context?.let { ctx ->
            val createdView = AnkoViewManager.createView(
                ctx,
                ctx
            )
            _binding.create(
                createdView
            )
            // Runs after create, since setupViews reads the component's root and child views.
            setupViews()
            _binding.root
        }
    }

    private fun setupViews() {
        _binding.apply {
            toolbarComponent.backButton.setOnClickListener { handleBackPress() }

            languagesAdapter = LanguageListAdapter().apply {
                setOnChooseListener(object : LanguageListAdapter.OnLanguageChosenListener {
                    override fun onLanguageChosen(language: Language) {
                        viewModel.selectLanguage(language)
                    }
                })
            }

            languagesRecyclerView.layoutManager = LinearLayoutManager(root.context)
            languagesRecyclerView.adapter = languagesAdapter
        }
    }

    override fun onDestroyView() {
        // Hand the selected language's name to the host activity
        activity?.let {
            val titleHost = it as? TitleHost
            val selectedLanguageName = viewModel.selectedLanguage?.name
            // Nothing is passed when no language was selected or the activity does not implement
            // TitleHost.
            selectedLanguageName?.let { titleHost?.setLanguageTitle(it) }
        }
        super.onDestroyView()
    }

    override fun observeViewModel() {
        // Needs languagesAdapter already assigned by setupViews, or the lateinit read throws;
        // collection pauses while the lifecycle is below STARTED.
        lifecycleScope.launchWhenStarted {
            viewModel.languages.collect { languages ->
                languagesAdapter.setData(languages)
            }
        }
    }
}
