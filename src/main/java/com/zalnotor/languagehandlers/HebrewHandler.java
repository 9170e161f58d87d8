/*
 * Prepares right-to-left text for display in three steps. First, U+2019 becomes an ASCII
 * apostrophe. Next, numbers have their digits reversed unless both brackets are present. Last, the
 * punctuation marks in glyphs are replaced, and all other characters pass through unchanged.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class HebrewHandler implements StringHandler{

	/**
	 * Each entry maps a punctuation mark to itself followed by U+200F, with no initial, final or
	 * medial form. Because of this, the selection below always picks that isolated string.
	 */
	public static final Map glyphs = new HashMap(){

		{

			addGlyph("(", "(\u200f", null, null, null);
			addGlyph(")", ")\u200f", null, null, null);
			addGlyph("!", "!\u200f", null, null, null);
			addGlyph(".", ".\u200f", null, null, null);
			addGlyph(":", ":\u200f", null, null, null);
			addGlyph("\u060c", "\u060c\u200f", null, null, null);
			addGlyph(",", ",\u200f", null, null, null);
			addGlyph("?", "?\u200f", null, null, null);

		}

		public final void addGlyph(String characters, String isolatedForm, String finalForm, String initialForm, String medialForm){
			put(characters, new ArabicGlyph(characters, isolatedForm, initialForm, finalForm, medialForm));
		}

	};

	@Override
	public String formatInput(String str){
		return str;
	}

	@Override
	public String formatToDisplay(String s){
		// The replacement runs before the number scan, so every later step sees the apostrophe. A
		// null s throws NullPointerException here.
		String str = s.replace('\u2019', '\'');
		if(str.indexOf("[") < 0 || str.indexOf("]") < 0){
			StringBuffer stringBuffer = new StringBuffer(str);

			String[] numbers= Utils.findNumbers(str);
			if(numbers!= null && numbers.length>0){
				// Numbers are handled from last to first, and each search starts before the
				// previous match. Reversal keeps the length, so positions found in str stay valid
				// in stringBuffer. For example, "x 7 y 42" with numbers ["7","42"] becomes "x 7 y
				// 24".
				int from =str.length();

				for(int i=numbers.length-1;i>=0;i--){
					from = str.lastIndexOf(numbers[i], from - 1);
					stringBuffer.replace(from, from + numbers[i].length(), new StringBuffer(numbers[i]).reverse().toString());

				}
				str = stringBuffer.toString();
			}
			
		}
		
		StringBuilder sb = new StringBuilder(str.length());
		int len = str.length();
		for(int i = 0; i < len; i++){
			boolean isLigature = false;
			String key = String.valueOf(str.charAt(i));
			ArabicGlyph glyph = null;

			if(key.equals("\u0644") && i + 1 < len){
				String ligatureKey = str.substring(i, i + 2);
				if((glyph = (ArabicGlyph) glyphs.get(ligatureKey)) != null){
					key = ligatureKey;
					isLigature = true;
				}
			}
			if(!isLigature){
				glyph = (ArabicGlyph) glyphs.get(key);
			}

			if(glyph == null){
				sb.append(key);
				continue;
			}

			// whether the previous character joins forward / the next character joins backward
			boolean canConnectToNext = i > 0 && glyphs.containsKey(String.valueOf(str.charAt(i - 1))) && ((ArabicGlyph) glyphs.get(String.valueOf(str.charAt(i - 1))))
					.canConnectToNext();
			boolean canConnectToPrevious = i < len - 1 && glyphs.containsKey(String.valueOf(str.charAt(i + 1))) && ((ArabicGlyph) glyphs.get(String.valueOf(str.charAt(i + 1))))
					.canConnectToPrevious();
			sb.append((canConnectToNext && canConnectToPrevious && glyph.canConnectToBoth()) ?
				glyph.getMedialForm() : ((canConnectToNext && glyph.canConnectToPrevious()) ?
					glyph.getFinalForm() : ((canConnectToPrevious && glyph.canConnectToNext()) ? glyph.getInitialForm() : glyph.getIsolatedForm())));

			if(isLigature){
				i += glyph.getCharacters().length() - 1;
			}
		}
		return sb.toString();
	}

}
