package app.gps.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import app.config.isFlavor
import app.debug.DebugTimings
import app.gps.GpsPoint
import app.location.LocationHandler
import com.ralvidor.connect.R
import theme.AppTheme
import app.themes.AlternateTheme
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView

@Composable
fun OpenScreenMap(
    theme: AppTheme,
    gpsPoint: GpsPoint?,
    modifier: Modifier,
    enabled: Boolean = false,
    onNoAction: () -> Unit = {},
    dragMarker: (Double, Double, Boolean, String) -> Unit,
) {
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    var mapController by remember { mutableStateOf<k70.b_2?>(null) }
    var mapView by remember { mutableStateOf<MapView?>(null) }
    var marker by remember { mutableStateOf<t70.c_2?>(null) }
    var isCentered by remember { mutableStateOf(true) }
    val eventsOverlay by remember {
        mutableStateOf(
            t70.b_2(object : m70.a_2 {
                override fun a(point: GeoPoint?): Boolean {
                    if (point != null) {
                        dragMarker(point.a(), point.b(), true, "")
                    }
                    return false
                }

                override fun b(point: GeoPoint?): Boolean {
                    return false
                }
            })
        )
    }
    // Recomputes whether the map is still centred on the marker after scrolling or zooming
    val mapListener = remember {
        object : m70.b_2 {
            override fun a(event: m70.c_2?): Boolean {
                if (marker != null) {
                    val mapCenter = mapView?.mapCenter
                    // Exact double comparison: any difference in either coordinate counts as
                    // off-centre.
                    isCentered = mapCenter?.a() == marker?.C()?.a() &&
                        mapCenter?.b() == marker?.C()?.b()
                }
                return true
            }

            override fun b(event: m70.d_2?): Boolean {
                if (marker != null) {
                    val mapCenter = mapView?.mapCenter
                    isCentered = mapCenter?.a() == marker?.C()?.a() &&
                        mapCenter?.b() == marker?.C()?.b()
                }
                return true
            }
        }
    }

    LaunchedEffect(Unit) {
        l70.a_2.a().y("YOUR_APP_USER_AGENT")
    }

    // Keyed only on gpsPoint, so this does nothing until the marker exists. The effect below
    // positions the marker on its first run.
    LaunchedEffect(gpsPoint) {
        if (marker != null && gpsPoint?.latitude != null) {
            marker?.N(GeoPoint(gpsPoint.latitude, gpsPoint.longitude))
            mapController?.d(marker?.C())
        }
    }

    // Keyed on marker and lifecycle state as well, so it reruns once the factory has built the
    // marker and again when the screen reaches RESUMED.
    LaunchedEffect(gpsPoint, marker, lifecycleState) {
        if (marker != null && gpsPoint?.latitude != null) {
            // Reports how long the map took to open, in seconds
            if (isFlavor("productionWithDebugPanel") &&
                lifecycleState.isAtLeast(Lifecycle.State.RESUMED) &&
                DebugTimings.openStartedAt() != 0L
            ) {
                // Example: opened 2500 ms ago gives 2.5 seconds.
                DebugTimings.setOpenDurationSeconds((System.currentTimeMillis() - DebugTimings.openStartedAt()) / 1000.0f)
                // Zeroing the start time makes the timing report only once per open, since the
                // check above skips a zero start.
                DebugTimings.setOpenStartedAt(0L)
            }
            // The marker moves only when both latitude and longitude differ from its current
            // position; a change in just one coordinate leaves it where it is.
            if (marker?.C()?.a() != gpsPoint.latitude) {
                if (marker?.C()?.b() != gpsPoint.longitude) {
                    marker?.N(GeoPoint(gpsPoint.latitude, gpsPoint.longitude))
                }
            }
        }
    }

    LaunchedEffect(enabled, mapView?.v(), isCentered) {
        // Acts only when enabled and off-centre, then reports through onNoAction.
        if (enabled && !isCentered) {
            mapController?.d(marker?.C())
            onNoAction()
        }
    }

    AndroidView(
        factory = { context ->
            mapView = MapView(context)
            mapView?.rootView?.let { rootView ->
                rootView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.map_background))
                // Clips the map content to the view's outline so the frame foreground bounds it.
                rootView.clipToOutline = true
                rootView.foreground = k.a_2.b(
                    context,
                    if (theme is AlternateTheme) R.drawable.map_frame_alternate else R.drawable.map_frame,
                )
                // An unattached, freshly created view is its own root view, so this cast always
                // gets the MapView created above.
                val map = rootView as MapView
                map.m(mapListener)
                map.setTileSource(q70.d_2.a)
                map.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                mapController = map.controller
                map.setMultiTouchControls(true)
                map.controller.f(15.0)
                val newMarker = t70.c_2(map)
                newMarker.L(null)
                newMarker.K(k.a_2.b(context, theme.markerIconRes))
                // Placeholder position until a gpsPoint arrives.
                newMarker.N(GeoPoint(0.0, 0.0))
                newMarker.J(true)
                newMarker.M(MarkerDragListener(dragMarker, context, theme))
                marker = newMarker
                map.controller.d(marker?.C())
                marker?.let { map.overlays.add(it) }
                map.overlays.add(eventsOverlay)
                map.invalidate()
            }
            mapView ?: View(context)
        },
        modifier = modifier,
        update = {},
    )
}

private fun toggleOption(viewModel: ChangeGpsViewModel, optionState: State<Boolean>) {
    viewModel.setOptionEnabled(!optionState.value)
}

private fun toggleRunning(
    viewModel: ChangeGpsViewModel,
    runningState: State<Boolean>,
    selectionState: State<Int>,
) {
    if (!runningState.value) {
        viewModel.prepare(selectionState.value, true)
        viewModel.start()
    } else {
        viewModel.stop()
    }
    // The flag is toggled from the value read before start or stop, so it flips exactly once per
    // call.
    viewModel.setRunning(!runningState.value)
}

private fun createFalseState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

private fun DisposableEffectScope.observeLifecycle(
    lifecycle: Lifecycle,
    locationHandler: LocationHandler,
    context: Context,
    viewModel: ChangeGpsViewModel,
    firstState: MutableState<Boolean>,
    secondState: MutableState<Boolean>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { owner, event ->
        onLifecycleEvent(locationHandler, context, viewModel, firstState, secondState, owner, event)
    }
    lifecycle.addObserver(observer)
    // Removes the observer when the effect leaves composition, so lifecycle events stop reaching
    // the view model.
    return onDispose { lifecycle.removeObserver(observer) }
}
