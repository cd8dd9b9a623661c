package guide

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import com.ralvidor.connect.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import support.HelpArticle
import support.HelpCenter

/**
 * Replacement for the support SDK's help-centre screens (not in the tree; opened by
 * app.support.ZendeskHelpCenter): the articles that the app's help centre lists, and one opened
 * with its text; back leaves the article, then the screen.
 */
class HelpCenterActivity : ComponentActivity() {
    private val helpCenter: HelpCenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { HelpCenterScreen() } }
    }

    @Composable
    private fun HelpCenterScreen() {
        var articles by remember { mutableStateOf<List<HelpArticle>?>(null) }
        var failed by remember { mutableStateOf(false) }
        var opened by remember { mutableStateOf<HelpArticle?>(null) }
        val scope = rememberCoroutineScope()
        LaunchedEffect(Unit) { runCatching { helpCenter.articles() }.onSuccess { articles = it }.onFailure { failed = true } }
        BackHandler(opened != null) { opened = null }
        Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { if (opened != null) opened = null else finish() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.zuia_back_button_description), tint = MaterialTheme.colorScheme.onPrimary)
                }
                Text(opened?.title ?: stringResource(R.string.help_center_title), color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.titleMedium)
            }
            val article = opened
            val list = articles
            when {
                article != null -> Text(HtmlCompat.fromHtml(article.body, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim(), Modifier.padding(16.dp))
                list != null -> LazyColumn(Modifier.fillMaxSize()) {
                    items(list, key = { it.id }) { item ->
                        Text(item.title, Modifier.fillMaxWidth().clickable {
                            scope.launch { runCatching { helpCenter.article(item.id) }.onSuccess { opened = it } }
                        }.padding(16.dp))
                    }
                }
                failed -> Text(stringResource(R.string.no_internet_connection), Modifier.padding(16.dp))
                else -> CircularProgressIndicator(Modifier.padding(16.dp))
            }
        }
    }
}
