package fonts

import com.ralvidor.connect.R

/** The app's font files (res/font), by the role TextStyles gives them. */
object FontResources {
    val primaryRegular = R.font.primary_regular
    val primaryMedium = R.font.primary_medium
    val primaryBold = R.font.primary_bold
    val secondaryLight = R.font.secondary_light
    val secondaryBold = R.font.secondary_bold
    val tertiaryRegular = R.font.tertiary_regular
    val tertiaryBold = R.font.tertiary_bold
    val variableFont = R.font.variable_font
}
