package app.res;

/**
 * Raw resource ids (the Lottie animations of res/raw), read through the class name like
 * {@link ResourceIds}.
 */
public abstract class RawResourceIds {
    public static int switchAnimation = com.ralvidor.connect.R.raw.switch_animation;
}
