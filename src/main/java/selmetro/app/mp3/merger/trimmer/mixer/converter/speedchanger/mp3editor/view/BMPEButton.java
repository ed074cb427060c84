/*
 * Button whose typeface comes from an asset font file chosen by an integer attribute: 1 picks the
 * Light name, 3 the Bold name, and 2 or any other value the Regular name.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.AppAttributes;

@SuppressLint("AppCompatCustomView")
public class BMPEButton extends Button {

	String fontName;
	public BMPEButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a=context.obtainStyledAttributes(attrs,
                AppAttributes.Styleable.CustomFontTextView);
        // Index 0 is the first entry of the styleable array; an unset attribute yields 0 and so
        // the Regular font.
        int fontType = a.getInteger(0, 0);
        
        switch (fontType) {
		case 1:
			fontName=getResources().getString(R.string.Light);
			break;
		case 2:
			fontName=getResources().getString(R.string.Regular);
			break;
		case 3:
			fontName=getResources().getString(R.string.Bold);
			break;
		default:
			fontName=getResources().getString(R.string.Regular);
			break;
		}
        // The font name string resource plus ".ttf" must match an asset file, else createFromAsset
        // throws and the view cannot be built.
        Typeface face=Typeface.createFromAsset(context.getAssets(), fontName+".ttf");
        this.setTypeface(face);
        a.recycle();
	}

}
