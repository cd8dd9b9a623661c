// Stand-in for androidx.compose.animation:animation-graphics, which no registry reached here
// serves: the called members only (see AnimatedVectorPainter.kt).
package androidx.compose.animation.graphics

@RequiresOptIn(message = "Experimental animated vector API")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalAnimationGraphicsApi
