/*
 * Builds a Koin module that registers, for every feature name, a singleton FeatureNavigatorImpl
 * and a FeatureNavigatorViewModel. Both are qualified by that name.
 */
package di

import app.navigation2.FeatureNavigator
import app.navigation2.FeatureNavigatorImpl
import app.navigation2.FeatureNavigatorViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

fun createModule(
	qualifier: List<String>,
): Module {
	return module {
		qualifier.forEach { featureName ->
			// feature navigator
			single<FeatureNavigator>(named(featureName)) {
				FeatureNavigatorImpl()
			}
			viewModel(named(featureName)) {
				FeatureNavigatorViewModel(
					navigator = get(org.koin.core.qualifier.qualifier(featureName))
				)
			}
		}
	}
}
