package com.drasavel.text.textdecor;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.drasavel.text.textdecor.custom_decors.CenteredImageSpan;
import com.drasavel.text.textdecor.custom_decors.Click;
import com.drasavel.text.textdecor.custom_decors.RoundedBackgroundSpan;
import com.drasavel.text.textdecor.custom_decors.ShadowSpan;
import com.drasavel.text.textdecor.spans.Decoration;
import com.drasavel.text.textdecor.utils.CustomTypefaceSpan;
import com.drasavel.text.textdecor.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects decorations through Builder and applies every one of them to a range of a
 * SpannableString. Texts queued with addText are handed out one at a time by nextText.
 */
public class TextDecor {

    private List<String> texts = new ArrayList<>();
    private List<Decoration> decorations = new ArrayList<>();
    private String currentText;

    private TextDecor(Builder builder) {
        // This is the builder's own list, not a copy, so decorations added to that builder after
        // build() are applied here as well.
        this.decorations = builder.decorations;
    }

    /**
     * Returns queued texts in the order addText received them, removing each one from the queue.
     * The queue must not be empty, because ArrayList.get(0) throws IndexOutOfBoundsException then.
     */
    String nextText() {
        currentText = texts.get(0);
        texts.remove(0);
        return currentText;
    }

    /**
     * @param text to be appended
     */
    public TextDecor addText(String text) {
        texts.add(text);
        return this;
    }

    /**
     * @param spannableString to apply the span
     * @param start index to start the span
     * @param end index to end the span
     */
    void applySpans(SpannableString spannableString, int start, int end) {
        // Decorations are applied in the order they were added to the builder.
        for (Decoration decoration : decorations) {
            // createSpan is called once per range because a span object can be attached to a
            // Spannable only once; setting it again just moves it. With INCLUSIVE_EXCLUSIVE, text
            // inserted at start takes these styles and text inserted at end does not.
            spannableString.setSpan(decoration.createSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /** make the text underlined */
    public static final Decoration UNDERLINE = new Decoration() {

        @Override
        public CharacterStyle createSpan() {
            return new UnderlineSpan();
        }
    };

    /** make the text strike through */
    public static final Decoration STRIKETHROUGH = new Decoration() {

        @Override
        public CharacterStyle createSpan() {
            return new StrikethroughSpan();
        }
    };

    /**  set text color
     * @param color the color value as an int
     * */
    public static Decoration foregroundColor(final int color) {
        return new Decoration() {

            @Override
            public CharacterStyle createSpan() {
                return new ForegroundColorSpan(color);
            }
        };
    }

    /** transparent background */
    public static Decoration backgroundColor = new Decoration() {
        @Override
        public CharacterStyle createSpan() {
            // Color 0 has alpha 0, so this background is fully transparent.
            return new BackgroundColorSpan(0);
        }
    };

    /**
     * make the text Subscript , means it would be normal text with smaller size than original and
     * located at the bottom , example:(H2O and can also be used in , = + - * /)
     */
    public static final Decoration SUBSCRIPT = new Decoration() {

        @Override
        public CharacterStyle createSpan() {
            return new SubscriptSpan();
        }
    };

    /**
     * make the text Superscript, means it would be normal text with smaller size
     * than original and located at the top , example : (a2 x3)
     */
    public static final Decoration SUPERSCRIPT = new Decoration() {

        @Override
        public CharacterStyle createSpan() {
            return new SuperscriptSpan();
        }
    };

    /** make the text bold */
    public static final Decoration BOLD = new Decoration() {
        @Override
        public CharacterStyle createSpan() {
            return new StyleSpan(Typeface.BOLD);
        }
    };

    /** make the text italic */
    public static final Decoration ITALIC = new Decoration() {

        @Override
        public CharacterStyle createSpan() {
            return new StyleSpan(Typeface.ITALIC);
        }
    };

    /** make the text bold and italic */
    public static final Decoration BOLD_ITALIC = new Decoration() {
        @Override
        public CharacterStyle createSpan() {
            return new StyleSpan(Typeface.BOLD_ITALIC);
        }
    };

    /**
     * set the font size in pixels
     * @param size in pixels
     */
    public static Decoration fontSize(final int size) {
        return new Decoration() {

            @Override
            public CharacterStyle createSpan() {
                // AbsoluteSizeSpan(int) takes raw pixels, so this size does not follow screen
                // density.
                return new AbsoluteSizeSpan(size);
            }

        };
    }

    /**
     * set the font size in pixel by value
     * @param dips = 1 / 160 th of inch
     * @param view to get it's density
     */
    public static Decoration fontSizeScaledPixels(final int dips, final View view) {
        // Density is read once, here, and not for each span. For example, density 2.0 and 12 dips
        // give 24 px. The cast truncates, so density 1.5 and 13 dips give 19, not 20.
        final int size = (int) (view.getContext().getResources().getDisplayMetrics().density * dips);
        return new Decoration() {

            @Override
            public CharacterStyle createSpan() {
                return new AbsoluteSizeSpan(size);
            }

        };
    }

    /**
     * change the font
     * @param name name of the font
     */
    public static Decoration Typeface(final Context context, final String name) {
        return new Decoration() {

            @Override
            public CharacterStyle createSpan() {
                // Each call builds a new span and looks the typeface up again by name.
                return new CustomTypefaceSpan(name, FontUtil.getTypeface(context, name));
            }

        };
    }


    /**
     * make the text blur
     * @param radius of the blur
     * @param style the blur style
     */
    public static Decoration blur(final int radius, final BlurMaskFilter.Blur style) {
        return new Decoration() {

            @Override
            public CharacterStyle createSpan() {
                // A new filter and span are built for every range this decoration is applied to.
                return new MaskFilterSpan(new BlurMaskFilter(radius, style));
            }
        };
    }

    /**
     * change the background of the text using color
     * @param color
     */
    public static Decoration background(final int color) {
        return new Decoration() {

            @Override
            public CharacterStyle createSpan() {
                return new BackgroundColorSpan(color);
            }
        };
    }

    /**
     * change the background of the text to a rounded background
     * @param cornerRadius the radius of the text with curved background
     * @param horizontalPadding the padding on each side of the text
     * @param backgroundColor background color
     * @param textColor text color
     */
    public static Decoration roundedBackground(final int cornerRadius, final int horizontalPadding,
                                               final int backgroundColor, final int textColor) {
        return new Decoration() {

            @Override
            public ReplacementSpan createSpan() {
                // A replacement span draws the text itself in textColor, in place of the normal
                // drawing for its range.
                return new RoundedBackgroundSpan(cornerRadius, horizontalPadding, backgroundColor, textColor);
            }
        };
    }

    /**
     * change the background of the text to a rounded background
     * @param cornerRadius the radius of the text with curved background
     * @param horizontalPadding the padding on each side of the text
     * @param backgroundColor background color
     * @param textColor text color
     * @param gravity to position the background
     */
    public static Decoration roundedBackground(final int cornerRadius, final int horizontalPadding,
                                                final int backgroundColor, final int textColor,
                                                final RoundedBackgroundSpan.Gravity gravity) {
        return new Decoration() {

            @Override
            public ReplacementSpan createSpan() {
                return new RoundedBackgroundSpan(cornerRadius, horizontalPadding, backgroundColor, textColor, gravity);
            }
        };
    }

    /**
     * change the background of the text to a rounded background
     * @param cornerRadius the radius of the text with curved background
     * @param horizontalPadding the padding on each side of the text
     * @param linearGradient background gradient
     * @param textColor text color
     */
    public static Decoration roundedBackground(final int cornerRadius, final int horizontalPadding,
                                               final LinearGradient linearGradient, final int textColor) {
        return new Decoration() {

            @Override
            public ReplacementSpan createSpan() {
                return new RoundedBackgroundSpan(cornerRadius, horizontalPadding, linearGradient, textColor);
            }
        };
    }

    /**
     * make the marked text respond to clicks
     * @param click the click handler to attach
     */
    public static Decoration click(final Click click) {
        return new Decoration() {

            @Override
            public ClickableSpan createSpan() {
                // Every range gets its own span, which hands the click and the drawing to this
                // Click: the same span object set on a second range would only move there.
                return new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        click.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        click.updateDrawState(textPaint);
                    }
                };
            }
        };
    }

    /**
     * add shadow style to the original text
     * @param radius the blur effect in the shadow
     * @param dx the shadow in the direction of x
     * @param dy the shadow in the direction of y
     * @param color the shadow color
     */
    public static Decoration shadow(final float radius, final float dx, final float dy, final int color) {
        return new Decoration() {

            @Override
            public CharacterStyle createSpan() {
                return new ShadowSpan(radius, dx, dy, color);
            }
        };
    }

    /** align the text toward the "Alignment" , RIGHT*/
    public static Decoration alignRight() {
        // Alignment spans act on whole paragraphs, not only on the characters in the range.
        return new Decoration() {
            @Override
            public AlignmentSpan createSpan() {
                // ALIGN_OPPOSITE is the end side of the paragraph: right for left-to-right text,
                // left for right-to-left text.
                return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
            }
        };

    }

    /** align the text toward the "Alignment" , LEFT*/
    public static Decoration alignLeft() {
        return new Decoration() {
            @Override
            public AlignmentSpan createSpan() {
                // ALIGN_NORMAL is the start side, which is left only for left-to-right text.
                return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
            }
        };

    }

    /** align the text toward the "Alignment" , CENTER*/
    public static Decoration alignCenter() {
        return new Decoration() {
            @Override
            public AlignmentSpan createSpan() {
                return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
            }
        };

    }

    /**
     * add an image of the given size to the text, aligned to the baseline
     * @param drawableRes the image reference to be added
     */
    public static Decoration image(final Context context, final int drawableRes, final int size) {
        return new Decoration() {

            @Override
            public ImageSpan createSpan() {
                // A fresh drawable is loaded for each span, so setting its bounds here affects no
                // other span.
                Drawable imageDrawable = context.getResources().getDrawable(drawableRes);
                if (imageDrawable != null) {
                    // ImageSpan measures and draws from the drawable's bounds, so without them the
                    // image takes no space. size is used for both width and height.
                    imageDrawable.setBounds(0, 0, size, size);
                }

                // ALIGN_BASELINE puts the bottom of the image on the text baseline rather than on
                // the line's descent.
                return new ImageSpan(imageDrawable, ImageSpan.ALIGN_BASELINE);
            }
        };
    }

    /**
     * add an image of the given size to the text, centered on the line
     * @param drawableRes the image reference to be added
     */
    public static Decoration image(final Context context, final int drawableRes, final int size, final int alignment) {
        return new Decoration() {

            @Override
            public CenteredImageSpan createSpan() {
                Drawable imageDrawable = context.getResources().getDrawable(drawableRes);
                if (imageDrawable != null) {
                    imageDrawable.setBounds(0, 0, size, size);
                }

                // CenteredImageSpan resizes the line's font metrics so the line is as tall as the
                // image and the text is centered against it.
                return new CenteredImageSpan(imageDrawable, alignment);
            }
        };
    }

    /**
     * The order of addDecoration calls is the order in which applySpans sets the spans.
     */
    public static class Builder {

        private List<Decoration> decorations = new ArrayList<>();

        /**
         * apply span to the text
         * if you want to apply more than one span then keep calling this method and pass the desired span object
         * @param decoration to be applied
         */
        public Builder addDecoration(Decoration decoration) {
            decorations.add(decoration);
            return this;
        }

        public TextDecor build() {
            return new TextDecor(this);
        }
    }
}
