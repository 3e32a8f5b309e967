/*
 * Replaces Android's built-in default typefaces with fonts loaded from the app's assets by writing
 * Typeface's static fields through reflection. setDefaultFontEx loads four assets in the order
 * regular, bold, italic, bold italic. It assigns the first two to the named fields and puts all
 * four into the sDefaults style table. A field that does not exist or cannot be written only
 * prints a stack trace, and the remaining replacements still run.
 */
package com.jalvilix.android.classes;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontsOverride {
	
	/**
	 * These indexes fix the layout of the fontAssets and TypeFaceFields arrays and match the style
	 * order used for sDefaults.
	 */
	public static final int FONT_REGULAR_NDX=0;
	public static final int FONT_BOLD_NDX=1;
	public static final int FONT_REGULARITALICS_NDX=2;
	public static final int FONT_BOLDITALICS_NDX=3;
	
    public static void setDefaultFont( Context context, String TypeFaceField, String fontAssetName) {
    	Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(TypeFaceField,regular,false);
    }
    
    /**
     * fontAssets needs at least four entries and TypeFaceFields at least two, or an
     * ArrayIndexOutOfBoundsException is thrown. A missing asset makes createFromAsset throw before
     * any later field is replaced.
     */
    public static void setDefaultFontEx( Context context, String[] TypeFaceFields, String[] fontAssets) {
    	// Replace DEFAULT and DEFAULT_BOLD, then the whole sDefaults style table
    	Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssets[FONT_REGULAR_NDX]);
    	replaceFont(TypeFaceFields[FONT_REGULAR_NDX],regular,false);
    		
    	Typeface Bold = Typeface.createFromAsset(context.getAssets(), fontAssets[FONT_BOLD_NDX]);
    	replaceFont(TypeFaceFields[FONT_BOLD_NDX],Bold,false);

    	Typeface regularItalics = Typeface.createFromAsset(context.getAssets(), fontAssets[FONT_REGULARITALICS_NDX]);
    	Typeface boldItalics = Typeface.createFromAsset(context.getAssets(), fontAssets[FONT_BOLDITALICS_NDX]);
    	// The array position is the style, 0 normal through 3 bold italic, which Typeface uses to
    	// look up a default for each style.
    	ReplaceSDefaults("sDefaults",new Typeface[]{regular, Bold, regularItalics, boldItalics});
    }
 
    protected static void replaceFont(String TypefaceField, Typeface newTypeface,boolean isItalics) {
    	// When isItalics is true the method does nothing.
    	if (isItalics==false)
    	{
			try {
	            Field staticField = Typeface.class.getDeclaredField(TypefaceField);
	            staticField.setAccessible(true);
	            // A null target is used because the field is static.
	            staticField.set(null, newTypeface);
	       
			} catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        }
    	}
    }
    
    protected static void ReplaceSDefaults(String TypefaceField, Typeface[] newTypeface) {
    	
    	try {
    		Field sDefaults = Typeface.class.getDeclaredField(TypefaceField);
            sDefaults.setAccessible(true);
            // Replaces the whole static array in one assignment rather than editing its entries.
            sDefaults.set(null, newTypeface);
    	} catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
	
    }
}
