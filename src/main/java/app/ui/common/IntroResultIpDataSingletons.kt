package app.ui.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import m3.j_2
import unnamed.ResultText
import z1.o1_2

object IntroResultIpDataSingletons {

    /**
     * The animated target is a string resource id, resolved to text inside the content.
     */
    val content: @Composable (AnimatedContentScope.(Int) -> Unit) = { target ->
        ResultText(
            text = stringResource(target),
            color = o1_2.b.f(),
            textAlign = j_2.b.a()
        )
    }
}
