package app.gps.ui

import o3.n_2
import o3.o_2
import o3.r_2

// Maps a size to an offset of (0, height)
internal val BottomOffsetMapper: (Any) -> Any = { size ->
    val s = size as r_2
    n_2.c(o_2.a(0, r_2.f(s.j())))
}
