package app.ui.interactive

import androidx.compose.foundation.b_2
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.q_2
import androidx.compose.foundation.layout.t_2
import app.theme4.AppDefaultSwitchKt
import app.theme4.Dimens
import d0.y_2
import f1.g4_2
import f1.k_2
import f1.m2_2
import f1.n_2
import layout.h0_2
import layout.j0_2
import layout.j_2
import layout.k0_2
import layout.l0_2
import q0.g_2
import s1.e_2
import theme.AppTheme
import unnamed.captionText
import unnamed.titleText
import w2.i_2
import material.n1_2
import material.v0_2
import z1.g1_2

fun titleCaptionIconPlate(
    title: String,
    titleColor: Long,
    caption: String,
    captionColor: Long,
    dividerColor: Long,
    iconRes: Int,
    iconTintRes: Int,
    showDivider: Boolean,
    enabled: Boolean,
    titleIconRes: Int?,
    clickAction: () -> Unit,
    composer: k_2,
    changed: Int,
    changed1: Int,
    defaults: Int
) {
    var dirty = changed
    var showDividerValue = showDivider
    var enabledValue = enabled
    val restartComposer = composer.h(595606793)
    // Each parameter owns a three-bit slot in dirty, starting at bit 1: title is bits 1-3 (flags
    // 2/4), titleColor is bits 4-6 (16/32), caption is bits 7-9 (128/256), and so on up to
    // titleIconRes at bits 28-30. Bit 0 is left to whatever changed carries.
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.T(title)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.d(titleColor)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.T(caption)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.d(captionColor)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.d(dividerColor)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.c(iconRes)) 131072 else 65536)
    }
    if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.c(iconTintRes)) 1048576 else 524288)
    }
    // Defaults bits follow parameter position (showDivider is index 7, so 0x80; enabled is 0x100;
    // titleIconRes is 0x200). A defaulted parameter sets both flag bits of its slot, so it still
    // passes the skip mask.
    val showDividerDefault = defaults and 0x80
    if (showDividerDefault != 0) {
        dirty = dirty or 0xc00000
    } else if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (restartComposer.a(showDivider)) 8388608 else 4194304)
    }
    val enabledDefault = defaults and 0x100
    if (enabledDefault != 0) {
        dirty = dirty or 0x6000000
    } else if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (restartComposer.a(enabled)) 67108864 else 33554432)
    }
    val titleIconDefault = defaults and 0x200
    if (titleIconDefault != 0) {
        dirty = dirty or 0x30000000
    } else if ((changed and 0x30000000) == 0) {
        dirty = dirty or (if (restartComposer.T(titleIconRes)) 536870912 else 268435456)
    }
    // Ten slots fill dirty up to bit 30, so clickAction, the eleventh tracked parameter, takes
    // slot 0 (bits 1-3) of a second word.
    val dirty1: Int
    if ((changed1 and 6) == 0) {
        dirty1 = changed1 or (if (restartComposer.E(clickAction)) 4 else 2)
    } else {
        dirty1 = changed1
    }
    // 0x12492493 keeps bit 0 plus the lower flag bit of each three-bit slot. The skip test needs
    // that to equal 0x12492492 (306783378), which holds only when bit 0 is clear and every slot
    // carries its 2-valued flag. titleIcon is declared here so both branches assign it before the
    // restart lambda captures it.
    val titleIcon: Int?
    // Nothing changed since the last composition: the whole group is skipped.
    if ((dirty and 0x12492493) == 306783378 && (dirty1 and 3) == 2 && restartComposer.i()) {
        restartComposer.L()
        titleIcon = titleIconRes
    } else {
        // Defaults are applied on every non-skipped run, because the restart path passes the
        // defaults mask back unchanged: showDivider and enabled become true and titleIconRes
        // becomes null again.
        if (showDividerDefault != 0) {
            showDividerValue = true
        }
        enabledValue = if (enabledDefault != 0) true else enabledValue
        titleIcon = if (titleIconDefault != 0) null else titleIconRes
        if (n_2.I()) {
            n_2.Q(
                595606793, dirty, dirty1,
                "com.valrebex.compose.light_theme.TitleCaptionIconPlate (InteractiveElements.kt:760)"
            )
        }
        val alignment = e_2.a
        val centerVertically = alignment.i()
        val modifierCompanion = s1.l_2.a_5
        val clickableModifier = d_2.f(modifierCompanion, enabledValue, null, null, clickAction, 6, null)
        val arrangement = j0.b_2.a
        val rowPolicy = h0_2.b(arrangement.f(), centerVertically, restartComposer, 48)
        val rowHash = f1.h_2.a(restartComposer, 0)
        val rowLocals = restartComposer.q()
        val rowModifier = s1.k_2.e(restartComposer, clickableModifier)
        val node = r2.g_2.T
        val rowFactory = node.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(rowFactory)
        } else {
            restartComposer.r()
        }
        val rowUpdater = g4_2.a(restartComposer)
        g4_2.c(rowUpdater, rowPolicy, node.c())
        g4_2.c(rowUpdater, rowLocals, node.e())
        val rowSetHash = node.b()
        if (rowUpdater.e() || rowUpdater.B() != rowHash) {
            rowUpdater.s(rowHash)
            rowUpdater.n(rowHash, rowSetHash)
        }
        g4_2.c(rowUpdater, rowModifier, node.d())
        val rowScope = k0_2.a
        val weightedModifier = j0_2.b(rowScope, t_2.h(modifierCompanion, 0.0f, 1, null), 1.0f, false, 2, null)
        val outerColumnPolicy = j0.g_2.a(arrangement.g(), alignment.k(), restartComposer, 0)
        val outerColumnHash = f1.h_2.a(restartComposer, 0)
        val outerColumnLocals = restartComposer.q()
        val outerColumnModifier = s1.k_2.e(restartComposer, weightedModifier)
        val outerColumnFactory = node.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(outerColumnFactory)
        } else {
            restartComposer.r()
        }
        val outerColumnUpdater = g4_2.a(restartComposer)
        g4_2.c(outerColumnUpdater, outerColumnPolicy, node.c())
        g4_2.c(outerColumnUpdater, outerColumnLocals, node.e())
        val outerColumnSetHash = node.b()
        if (outerColumnUpdater.e() || outerColumnUpdater.B() != outerColumnHash) {
            outerColumnUpdater.s(outerColumnHash)
            outerColumnUpdater.n(outerColumnHash, outerColumnSetHash)
        }
        g4_2.c(outerColumnUpdater, outerColumnModifier, node.d())
        val columnScope = j_2.a
        val topPadding = Dimens.verticalPadding()
        val bottomPadding = Dimens.verticalPadding()
        val paddedModifier = q_2.l(
            modifierCompanion, Dimens.horizontalPadding(), topPadding, Dimens.endPadding(), bottomPadding
        )
        val textColumnPolicy = j0.g_2.a(arrangement.g(), alignment.k(), restartComposer, 0)
        val textColumnHash = f1.h_2.a(restartComposer, 0)
        val textColumnLocals = restartComposer.q()
        val textColumnModifier = s1.k_2.e(restartComposer, paddedModifier)
        val textColumnFactory = node.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(textColumnFactory)
        } else {
            restartComposer.r()
        }
        val textColumnUpdater = g4_2.a(restartComposer)
        g4_2.c(textColumnUpdater, textColumnPolicy, node.c())
        g4_2.c(textColumnUpdater, textColumnLocals, node.e())
        val textColumnSetHash = node.b()
        if (textColumnUpdater.e() || textColumnUpdater.B() != textColumnHash) {
            textColumnUpdater.s(textColumnHash)
            textColumnUpdater.n(textColumnHash, textColumnSetHash)
        }
        g4_2.c(textColumnUpdater, textColumnModifier, node.d())
        if (titleIcon != null) {
            restartComposer.U(-1433239388)
            val titleRowModifier = t_2.h(modifierCompanion, 0.0f, 1, null)
            val titleRowAlignment = alignment.l()
            val titleRowPolicy = h0_2.b(arrangement.f(), titleRowAlignment, restartComposer, 48)
            val titleRowHash = f1.h_2.a(restartComposer, 0)
            val titleRowLocals = restartComposer.q()
            val titleRowMaterialized = s1.k_2.e(restartComposer, titleRowModifier)
            val titleRowFactory = node.a()
            if (restartComposer.j() == null) {
                f1.h_2.c()
            }
            restartComposer.H()
            if (restartComposer.e()) {
                restartComposer.K(titleRowFactory)
            } else {
                restartComposer.r()
            }
            val titleRowUpdater = g4_2.a(restartComposer)
            g4_2.c(titleRowUpdater, titleRowPolicy, node.c())
            g4_2.c(titleRowUpdater, titleRowLocals, node.e())
            val titleRowSetHash = node.b()
            if (titleRowUpdater.e() || titleRowUpdater.B() != titleRowHash) {
                titleRowUpdater.s(titleRowHash)
                titleRowUpdater.n(titleRowHash, titleRowSetHash)
            }
            g4_2.c(titleRowUpdater, titleRowMaterialized, node.d())
            titleText(
                title, titleColor, null, 0L, 0L, null, 0L, 0, m3.t_2.a.b(),
                rowScope.a(modifierCompanion, 1.0f, false), null, restartComposer,
                (dirty and 0xe) or 0x6000000 or (dirty and 0x70), 0, 1276
            )
            // (dirty shr 27) and 0xe moves the titleIconRes slot (bits 28-30) into the
            // first-argument slot (bits 1-3) of w2.d_2.c.
            y_2.a(
                w2.d_2.c(titleIcon, restartComposer, (dirty shr 27) and 0xe), "",
                t_2.p(
                    q_2.m(modifierCompanion, Dimens.iconSpacing(), 0.0f, 0.0f, 0.0f, 14, null),
                    Dimens.iconSize()
                ),
                null, null, 0.0f, null, restartComposer, 48, 120
            )
            restartComposer.u()
            restartComposer.O()
        } else {
            restartComposer.U(-1432364816)
            titleText(
                title, titleColor, null, 0L, 0L, null, 0L, 0, 0, null, null, restartComposer,
                dirty and 0x7e, 0, 2044
            )
            restartComposer.O()
        }
        // (dirty shr 6) and 0x7e moves caption (bits 7-9) and captionColor (bits 10-12) down to
        // bits 1-6, matching captionText's first two arguments.
        captionText(
            caption, captionColor, 0L, 0L, null, null, 0L, 0, 0, 0, null, restartComposer,
            (dirty shr 6) and 0x7e, 0, 2044
        )
        restartComposer.u()
        if (showDividerValue) {
            // Both branches call U with their own key and then O, so the key shows which branch
            // ran even when the divider is absent.
            restartComposer.U(-32258348)
            l0_2.a(
                b_2.d(
                    q_2.k(
                        t_2.i(t_2.h(modifierCompanion, 0.0f, 1, null), Dimens.dividerHeight()),
                        Dimens.horizontalPadding(), 0.0f, 2, null
                    ),
                    dividerColor, null, 2, null
                ),
                restartComposer, 0
            )
            restartComposer.O()
        } else {
            restartComposer.U(-31971009)
            restartComposer.O()
        }
        restartComposer.u()
        // (dirty shr 12) and 0x70 moves the iconRes slot (bits 16-18) to bits 4-6, because iconRes
        // is the second argument of i_2.b.
        val icon = i_2.b(f2.d_2.k, iconRes, restartComposer, ((dirty shr 12) and 0x70) or 6)
        // (dirty shr 18) and 0xe moves the iconTintRes slot (bits 19-21) to bits 1-3.
        val iconTint = w2.a_2.a(iconTintRes, restartComposer, (dirty shr 18) and 0xe)
        v0_2.b(
            icon, "", q_2.m(modifierCompanion, 0.0f, 0.0f, Dimens.verticalPadding(), 0.0f, 11, null),
            iconTint, restartComposer, 48, 0
        )
        restartComposer.u()
        if (n_2.I()) {
            n_2.P()
        }
    }
    val scope = restartComposer.l()
    if (scope != null) {
        // The lambda captures the resolved values rather than the raw parameters. In the skip
        // branch these are simply the values passed in.
        val showDividerArg = showDividerValue
        val enabledArg = enabledValue
        val titleIconArg = titleIcon
        scope.a { nextComposer, force ->
            recomposeTitleCaptionIconPlate(
                title, titleColor, caption, captionColor, dividerColor, iconRes, iconTintRes,
                showDividerArg, enabledArg, titleIconArg, clickAction, changed, changed1, defaults,
                nextComposer, force
            )
        }
    }
}

fun customRippleButton(
    onClick: () -> Unit,
    modifier: s1.l_2?,
    rippleColor: Long,
    textContent: x40.n_2,
    composer: k_2,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val restartComposer = composer.h(-502672535)
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.E(onClick)) 4 else 2) or changed
    }
    // defaults bit 2 marks modifier (parameter index 1) as defaulted; its slot is then forced to
    // 0x30 without being compared.
    val modifierDefault = defaults and 2
    var currentModifier: s1.l_2?
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
        currentModifier = modifier
    } else if ((changed and 0x30) == 0) {
        currentModifier = modifier
        dirty = dirty or (if (restartComposer.T(modifier)) 32 else 16)
    } else {
        currentModifier = modifier
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.d(rippleColor)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.E(textContent)) 2048 else 1024)
    }
    // 0x493 covers bit 0 and the lower flag bits of the onClick, modifier, rippleColor and
    // textContent slots. 1170 is 0x492, so every slot must hold its 2-valued flag and bit 0 must
    // be clear.
    if ((dirty and 0x493) == 1170 && restartComposer.i()) {
        restartComposer.L()
    } else {
        // The modifier is resolved only when not skipped. A defaulted null modifier therefore
        // reaches the restart lambda still null and is resolved again next time.
        currentModifier = if (modifierDefault != 0) s1.l_2.a_5 else currentModifier
        if (n_2.I()) {
            n_2.Q(
                -502672535, dirty, -1,
                "com.valrebex.compose.light_theme.CustomRippleButton (InteractiveElements.kt:1262)"
            )
        }
        // The interaction source is created once and remembered in the slot table.
        var interactionSource = restartComposer.B()
        if (interactionSource == k_2.a.a()) {
            interactionSource = h0.k_2.a()
            restartComposer.s(interactionSource)
        }
        val clickableModifier = d_2.d(
            currentModifier, interactionSource as h0.l_2, n1_2.f(false, 0.0f, rippleColor, 3, null),
            false, null, null, onClick, 28, null
        )
        val centerVertically = e_2.a.i()
        val rowPolicy = h0_2.b(j0.b_2.a.b(), centerVertically, restartComposer, 54)
        val rowHash = f1.h_2.a(restartComposer, 0)
        val rowLocals = restartComposer.q()
        val rowModifier = s1.k_2.e(restartComposer, clickableModifier)
        val node = r2.g_2.T
        val rowFactory = node.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(rowFactory)
        } else {
            restartComposer.r()
        }
        val rowUpdater = g4_2.a(restartComposer)
        g4_2.c(rowUpdater, rowPolicy, node.c())
        g4_2.c(rowUpdater, rowLocals, node.e())
        val rowSetHash = node.b()
        if (rowUpdater.e() || rowUpdater.B() != rowHash) {
            rowUpdater.s(rowHash)
            rowUpdater.n(rowHash, rowSetHash)
        }
        g4_2.c(rowUpdater, rowModifier, node.d())
        // (dirty shr 6) and 0x70 moves the textContent slot (bits 10-12) into bits 4-6, the slot
        // of the invoke's second argument.
        textContent.invoke(k0_2.a, restartComposer, 6 or ((dirty shr 6) and 0x70))
        restartComposer.u()
        if (n_2.I()) {
            n_2.P()
        }
    }
    val scope = restartComposer.l()
    if (scope != null) {
        val modifierArg = currentModifier
        scope.a { nextComposer, force ->
            recomposeCustomRippleButton(
                onClick, modifierArg, rippleColor, textContent, changed, defaults, nextComposer, force
            )
        }
    }
}

private fun recomposeTitleCaptionIconPlate(
    title: String,
    titleColor: Long,
    caption: String,
    captionColor: Long,
    dividerColor: Long,
    iconRes: Int,
    iconTintRes: Int,
    showDivider: Boolean,
    enabled: Boolean,
    titleIconRes: Int?,
    clickAction: () -> Unit,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: k_2,
    force: Int
): Unit {
    // changed or 1 sets bit 0, which the skip test in titleCaptionIconPlate always checks.
    titleCaptionIconPlate(
        title, titleColor, caption, captionColor, dividerColor, iconRes, iconTintRes, showDivider, enabled,
        titleIconRes, clickAction, composer, m2_2.a(changed or 1), m2_2.a(changed1), defaults
    )
    return Unit
}

fun invokeGradientButtonContent(
    brush: g1_2,
    text: String,
    buttonScope: j0_2,
    composer: k_2,
    changed: Int
): Unit {
    return gradientButtonContent(brush, text, buttonScope, composer, changed)
}

private fun recomposeCustomRippleButton(
    onClick: () -> Unit,
    modifier: s1.l_2?,
    rippleColor: Long,
    textContent: x40.n_2,
    changed: Int,
    defaults: Int,
    composer: k_2,
    force: Int
): Unit {
    // Setting bit 0 here means customRippleButton's 0x493 skip mask cannot match 1170 on a restart
    // unless m2_2.a clears it.
    customRippleButton(onClick, modifier, rippleColor, textContent, composer, m2_2.a(changed or 1), defaults)
    return Unit
}

fun titleCaptionSwitchPlate(
    theme: AppTheme,
    titleText: String,
    titleColor: Long,
    captionText: String,
    captionColor: Long,
    modifier: s1.l_2?,
    isChecked: Boolean,
    onSwitchChangeAction: (Boolean) -> Unit,
    composer: k_2,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    var currentTitleColor = titleColor
    var currentCaptionColor = captionColor
    val restartComposer = composer.h(-593997775)
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.T(theme)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.T(titleText)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        val titleColorFlag: Int
        // With defaults bit 4 set, the check short-circuits, titleColor is never passed to d, and
        // the slot gets 128.
        if ((defaults and 4) == 0 && restartComposer.d(currentTitleColor)) {
            titleColorFlag = 256
        } else {
            titleColorFlag = 128
        }
        dirty = dirty or titleColorFlag
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.T(captionText)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        val captionColorFlag: Int
        if ((defaults and 0x10) == 0 && restartComposer.d(currentCaptionColor)) {
            captionColorFlag = 16384
        } else {
            captionColorFlag = 8192
        }
        dirty = dirty or captionColorFlag
    }
    val modifierDefault = defaults and 0x20
    var currentModifier: s1.l_2?
    if (modifierDefault != 0) {
        dirty = dirty or 0x30000
        currentModifier = modifier
    } else if ((0x30000 and changed) == 0) {
        currentModifier = modifier
        dirty = dirty or (if (restartComposer.T(modifier)) 131072 else 65536)
    } else {
        currentModifier = modifier
    }
    if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.a(isChecked)) 1048576 else 524288)
    }
    if ((0xc00000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.E(onSwitchChangeAction)) 8388608 else 4194304)
    }
    // 0x492493 checks bit 0 and the seven tracked slots; 4793490 is 0x492492.
    if ((0x492493 and dirty) == 4793490 && restartComposer.i()) {
        restartComposer.L()
    } else {
        restartComposer.F()
        // On a restart, bit 0 of changed is set. If N() is also false, the lambda has already
        // handed back the colors resolved on the previous run, so the theme is not read again.
        if ((changed and 1) != 0 && !restartComposer.N()) {
            restartComposer.L()
            if ((defaults and 4) != 0) {
                // Clearing 0x380 (bits 7-9) and 0xe000 (bits 13-15) zeroes the titleColor and
                // captionColor slots, because defaulted colors were never compared. The children
                // therefore get no claim about them.
                dirty = dirty and 0x380.inv()
            }
            if ((defaults and 0x10) != 0) {
                dirty = dirty and 0xe000.inv()
            }
        } else {
            // Default colors come from the theme.
            if ((defaults and 4) != 0) {
                // The theme color resource is resolved only when titleColor was defaulted; an
                // explicit color is never replaced.
                currentTitleColor = w2.a_2.a(theme.titleTextColor(), restartComposer, 0)
                dirty = dirty and 0x380.inv()
            }
            if ((defaults and 0x10) != 0) {
                currentCaptionColor = w2.a_2.a(theme.captionTextColor(), restartComposer, 0)
                dirty = dirty and 0xe000.inv()
            }
            if (modifierDefault != 0) {
                currentModifier = s1.l_2.a_5
            }
        }
        restartComposer.v()
        if (n_2.I()) {
            n_2.Q(
                -593997775, dirty, -1,
                "com.valrebex.compose.light_theme.TitleCaptionSwitchPlate (InteractiveElements.kt:841)"
            )
        }
        val modifierCompanion = s1.l_2.a_5
        val plateModifier = b_2.c(
            t_2.h(modifierCompanion, 0.0f, 1, null),
            w2.a_2.a(theme.plateBackgroundColor(), restartComposer, 0),
            g_2.c(Dimens.cornerRadius())
        ).n(currentModifier)
        val alignment = e_2.a
        val centerVertically = alignment.i()
        val arrangement = j0.b_2.a
        val rowPolicy = h0_2.b(arrangement.f(), centerVertically, restartComposer, 48)
        val rowHash = f1.h_2.a(restartComposer, 0)
        val rowLocals = restartComposer.q()
        val rowModifier = s1.k_2.e(restartComposer, plateModifier)
        val node = r2.g_2.T
        val rowFactory = node.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(rowFactory)
        } else {
            restartComposer.r()
        }
        val rowUpdater = g4_2.a(restartComposer)
        g4_2.c(rowUpdater, rowPolicy, node.c())
        g4_2.c(rowUpdater, rowLocals, node.e())
        val rowSetHash = node.b()
        if (rowUpdater.e() || rowUpdater.B() != rowHash) {
            rowUpdater.s(rowHash)
            rowUpdater.n(rowHash, rowSetHash)
        }
        g4_2.c(rowUpdater, rowModifier, node.d())
        val textColumnModifier = q_2.m(
            j0_2.b(k0_2.a, modifierCompanion, 1.0f, false, 2, null),
            Dimens.horizontalPadding(), Dimens.verticalPadding(), 0.0f, Dimens.verticalPadding(), 4, null
        )
        val columnPolicy = j0.g_2.a(arrangement.g(), alignment.k(), restartComposer, 0)
        val columnHash = f1.h_2.a(restartComposer, 0)
        val columnLocals = restartComposer.q()
        val columnModifier = s1.k_2.e(restartComposer, textColumnModifier)
        val columnFactory = node.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(columnFactory)
        } else {
            restartComposer.r()
        }
        val columnUpdater = g4_2.a(restartComposer)
        g4_2.c(columnUpdater, columnPolicy, node.c())
        g4_2.c(columnUpdater, columnLocals, node.e())
        val columnSetHash = node.b()
        if (columnUpdater.e() || columnUpdater.B() != columnHash) {
            columnUpdater.s(columnHash)
            columnUpdater.n(columnHash, columnSetHash)
        }
        g4_2.c(columnUpdater, columnModifier, node.d())
        val columnScope = j_2.a
        val textAlign = m3.t_2.a
        val titleAlign = textAlign.b()
        // dirty shr 3 moves titleText (bits 4-6) and titleColor (bits 7-9) into bits 1-6, the
        // slots of titleText's first two arguments.
        val titleFlags = dirty shr 3
        titleText(
            titleText, currentTitleColor, null, 0L, 0L, null, 0L, 0, titleAlign, null, null, restartComposer,
            (titleFlags and 0xe) or 0x6000000 or (titleFlags and 0x70), 0, 1788
        )
        val captionAlign = textAlign.b()
        // dirty shr 9 does the same for captionText (bits 10-12) and captionColor (bits 13-15).
        val captionFlags = dirty shr 9
        captionText(
            captionText, currentCaptionColor, 0L, 0L, null, null, 0L, 0, 0, captionAlign, null, restartComposer,
            (captionFlags and 0xe) or 0x30000000 or (captionFlags and 0x70), 0, 1532
        )
        restartComposer.u()
        l0_2.a(t_2.t(modifierCompanion, Dimens.iconSpacing()), restartComposer, 0)
        // The flag word is built from three slots. isChecked (bits 19-21) goes to slot 0, theme
        // (bits 1-3, shifted left 3) goes to slot 1, and onSwitchChangeAction (bits 22-24, already
        // shifted by 3 in titleFlags) lands in bits 19-21, slot 6, matching its argument position.
        AppDefaultSwitchKt.appDefaultSwitch(
            isChecked, theme, null, null, null, null, onSwitchChangeAction, restartComposer,
            ((dirty shr 18) and 0xe) or ((dirty shl 3) and 0x70) or (titleFlags and 0x380000), 60
        )
        restartComposer.u()
        if (n_2.I()) {
            n_2.P()
        }
    }
    // The restart passes the resolved colors along with the original defaults mask. Because of the
    // branch at 501, these colors are reused rather than looked up again.
    val captionColorArg = currentCaptionColor
    val scope = restartComposer.l()
    if (scope != null) {
        val titleColorArg = currentTitleColor
        val modifierArg = currentModifier
        scope.a { nextComposer, force ->
            recomposeTitleCaptionSwitchPlate(
                theme, titleText, titleColorArg, captionText, captionColorArg, modifierArg, isChecked,
                onSwitchChangeAction, changed, defaults, nextComposer, force
            )
        }
    }
}
