package settings

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.BaseDialogFragment
import app.core.CountryEntry
import app.core.DialogLayouts
import app.core.RegionEntry
import app.language.Language
import app.languages2.LanguageAdapter
import app.protocol.SettingsViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.FragmentChangeProtocolBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * The TV's language list, which the settings' language row opens: the languages of
 * [SettingsViewModel.languageState], the picked one marked; a tap picks the language and the list
 * closes. It shows in the protocol list's layout.
 */
class ChangeLanguageFragment : BaseDialogFragment(DialogLayouts.CHANGE_PROTOCOL),
    LanguageAdapter.OnLanguageClickListener {
    private val binding by viewBinding(FragmentChangeProtocolBinding::bind)
    private val viewModel: SettingsViewModel by activityViewModel()

    override fun onBeforeViews() {
        super.onBeforeViews()
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.cancelButton.setOnClickListener { getNavigator()?.navigateBack(this) }
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.languageState.collect { binding.recyclerView.adapter = LanguageAdapter(this@ChangeLanguageFragment, it) } }
            }
        }
    }

    override fun onLanguageClick(item: RegionEntry) {
        val entry = item as CountryEntry
        viewModel.changeLanguage(Language(entry.title.orEmpty(), entry.countryCode))
        // As on the phone, the list goes back right after the tap; the activity's view model stores the pick.
        getNavigator()?.navigateBack(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                getNavigator()?.navigateBack(this@ChangeLanguageFragment)
            }
        })
    }
}
