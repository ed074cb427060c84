/*
 * EditText that picks its typeface the same way as BMPEButton: the first styleable attribute
 * selects Light for 1, Bold for 3, and Regular otherwise, loaded from an asset .ttf file.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.AppAttributes;

@SuppressLint("AppCompatCustomView")
public class BMPEEditText extends EditText {

	String fontName;
	public BMPEEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a=context.obtainStyledAttributes(attrs,
                AppAttributes.Styleable.CustomFontTextView);
        // An absent attribute reads as 0, which the switch sends to the default Regular branch.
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
        Typeface face=Typeface.createFromAsset(context.getAssets(), fontName+".ttf");
        this.setTypeface(face);
        // Recycling returns the TypedArray for reuse; it is read only once, before the font
        // lookup.
        a.recycle();
	}

}
