/*
 * Exposes the generated R.styleable arrays for the custom font text view and the parallax scroll
 * view under two nested holder classes.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

/**
 * The styleable arrays the custom views read.
 */
public class AppAttributes {

    public static class Styleable {
        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
    }

    public static class Attrs {
        public static final int[] ParallaxScrollView = R.styleable.ParallaxScrollView;
    }
}
