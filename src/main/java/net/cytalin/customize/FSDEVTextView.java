package net.cytalin.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView com fonte personalizada.<br/>
 * Le o atributo "fontName" do XML e carrega a fonte correspondente de '/assets/fonts'.
 */
public class FSDEVTextView extends TextView {

	private String AUTHOR = "http://fontauthor.example";

	/**
	 * Static fields are shared by all instances, and each inflated view overwrites them.
	 */
	public static Typeface FONT;
	public static String NAME;

	/**
	 * This constructor sets no custom typeface.
	 */
	public FSDEVTextView(Context context) {
		super(context);
	}
	
	public FSDEVTextView(Context context, AttributeSet attrs) {
		super(context, attrs); 

		// The fontName attribute in the AUTHOR namespace names a file under assets/fonts. Without
		// it the view keeps its default typeface.
		NAME = attrs.getAttributeValue(AUTHOR, "fontName");
		if (NAME == null)
			return;
		FONT = Typeface.createFromAsset(context.getAssets(), "fonts/" + NAME);
		
		this.setTypeface(FONT);
	}

	public FSDEVTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		NAME = attrs.getAttributeValue(AUTHOR, "fontName");
		if (NAME == null)
			return;
		FONT = Typeface.createFromAsset(context.getAssets(), "fonts/" + NAME);
		
		this.setTypeface(FONT);
	}
}
