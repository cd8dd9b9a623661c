package app.res;

import com.ralvidor.connect.R;

/** The app's theme, as the activities set it. */
public abstract class ThemeResources {
    public static int appTheme = R.style.AppTheme;
}
