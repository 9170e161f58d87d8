/*
 * Turns logical-order text into display text in two steps. First, unless the string contains both
 * '[' and ']', each number found by Utils.findNumbers has its digits reversed in place. Then each
 * character, or a two-character key starting with U+0644, is looked up in glyphs and replaced by
 * the presentation form its neighbours allow. Characters not in the table pass through unchanged,
 * and formatInput returns its argument as is.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ArabicHandler implements StringHandler{

	/**
	 * A shared static table from key string to ArabicGlyph, filled once by the anonymous
	 * subclass's initialiser. Because HashMap.put replaces a value, a repeated key such as ","
	 * keeps the last entry.
	 */
	public static final Map glyphs = new HashMap(){

		{
			addGlyph("\u0621", null, null, null);
			addGlyph("\u0622", "\ufe82", null, null);
			addGlyph("\u0623", "\ufe84", null, null);
			addGlyph("\u0624", "\ufe86", null, null);
			addGlyph("\u0625", "\ufe88", null, null);
			addGlyph("\u0626", "\ufe8a", "\ufe8b", "\ufe8c");
			addGlyph("\u0627", "\ufe8e", null, null);
			addGlyph("\u0628", "\ufe90", "\ufe91", "\ufe92");
			addGlyph("\u0629", "\ufe94", null, null);
			addGlyph("\u062a", "\ufe96", "\ufe97", "\ufe98");
			addGlyph("\u062b", "\ufe9a", "\ufe9b", "\ufe9c");
			addGlyph("\u062c", "\ufe9e", "\ufe9f", "\ufea0");
			addGlyph("\u062d", "\ufea2", "\ufea3", "\ufea4");
			addGlyph("\u062e", "\ufea6", "\ufea7", "\ufea8");
			addGlyph("\u062f", "\ufeaa", null, null);
			addGlyph("\u0630", "\ufeac", null, null);
			addGlyph("\u0631", "\ufeae", null, null);
			addGlyph("\u0632", "\ufeb0", null, null);
			addGlyph("\u0633", "\ufeb2", "\ufeb3", "\ufeb4");
			addGlyph("\u0634", "\ufeb6", "\ufeb7", "\ufeb8");
			addGlyph("\u0635", "\ufeba", "\ufebb", "\ufebc");
			addGlyph("\u0636", "\ufebe", "\ufebf", "\ufec0");
			addGlyph("\u0637", "\ufec2", "\ufec3", "\ufec4");
			addGlyph("\u0638", "\ufec6", "\ufec7", "\ufec8");
			addGlyph("\u0639", "\ufeca", "\ufecb", "\ufecc");
			addGlyph("\u063a", "\ufece", "\ufecf", "\ufed0");
			addGlyph("\u0641", "\ufed2", "\ufed3", "\ufed4");
			addGlyph("\u0642", "\ufed6", "\ufed7", "\ufed8");
			addGlyph("\u0643", "\ufeda", "\ufedb", "\ufedc");
			addGlyph("\u0644", "\ufede", "\ufedf", "\ufee0");
			addGlyph("\u0645", "\ufee2", "\ufee3", "\ufee4");
			addGlyph("\u0646", "\ufee6", "\ufee7", "\ufee8");
			addGlyph("\u0647", "\ufeea", "\ufeeb", "\ufeec");
			addGlyph("\u0648", "\ufeee", null, null);
			addGlyph("\u0649", "\ufef0", null, null);
			addGlyph("\u064a", "\ufef2", "\ufef3", "\ufef4");
			// The five-argument overload gives these two-character keys an isolated and a final
			// form only, so they never take an initial or medial shape.
			addGlyph("\u0644\u0622", "\ufef5", "\ufef6", null, null);
			addGlyph("\u0644\u0623", "\ufef7", "\ufef8", null, null);
			addGlyph("\u0644\u0625", "\ufef9", "\ufefa", null, null);
			addGlyph("\u0644\u0627", "\ufefb", "\ufefc", null, null);
			// Each entry from here on sets only an isolated form, so these keys always render as
			// that fixed replacement string.
			addGlyph(",", "\u060c", null, null, null);
			addGlyph(";", "\u061b", null, null, null);
			addGlyph("?", "\u061f", null, null, null);
			addGlyph("?", "\u061f", null, null, null);
			addGlyph("-", "\u0640", null, null, null);
			addGlyph("%", "\u066a", null, null, null);
			addGlyph(")", ")\u200f", null, null, null);
			addGlyph("!", "!\u200f", null, null, null);
			addGlyph(".", ".\u200f", null, null, null);
			addGlyph(":", ":\u200f", null, null, null);
			addGlyph("\u060c", "\u060c\u200f", null, null, null);
			addGlyph(",", ",\u200f", null, null, null);
			addGlyph("0", "\u0660", null, null, null);
			addGlyph("1", "\u0661", null, null, null);
			addGlyph("2", "\u0662", null, null, null);
			addGlyph("3", "\u0663", null, null, null);
			addGlyph("4", "\u0664", null, null, null);
			addGlyph("5", "\u0665", null, null, null);
			addGlyph("6", "\u0666", null, null, null);
			addGlyph("7", "\u0667", null, null, null);
			addGlyph("8", "\u0668", null, null, null);
			addGlyph("9", "\u0669", null, null, null);
		}

		// The isolated form is the character itself
		public final void addGlyph(String characters, String finalForm, String initialForm, String medialForm){
			put(characters, new ArabicGlyph(characters, characters, initialForm, finalForm, medialForm));
		}

		// Takes the isolated form explicitly, then final before initial, and passes them to the
		// constructor in its own order: isolated, initial, final, medial.
		public final void addGlyph(String characters, String isolatedForm, String finalForm, String initialForm, String medialForm){
			put(characters, new ArabicGlyph(characters, isolatedForm, initialForm, finalForm, medialForm));
		}

	};

	@Override
	public String formatInput(String str){
		return str;
	}

	@Override
	public String formatToDisplay(String str){
		// A null str throws NullPointerException at this indexOf.
		if(str.indexOf("[") < 0 || str.indexOf("]") < 0){
				 StringBuffer stringBuffer = new StringBuffer(str);

			    String[] numbers= Utils.findNumbers(str);
			    if(numbers!= null && numbers.length>0){
					// Walks the numbers from last to first, and each search starts just before the
					// previous match. Reversal keeps the length, so positions found in str stay
					// valid in stringBuffer. For example, if findNumbers gives ["12","345"] for "a
					// 12 b 345", "345" is found at 7 and becomes "543", then "12" is found at 2
					// and becomes "21".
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

			// The two-character key is tried first, so U+0644 followed by a matching partner
			// renders as one glyph.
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
			// Neighbours are looked up as single characters, so a two-character key never counts
			// as a neighbour.
			boolean canConnectToPrevious = i < len - 1 && glyphs.containsKey(String.valueOf(str.charAt(i + 1))) && ((ArabicGlyph) glyphs.get(String.valueOf(str.charAt(i + 1))))
					.canConnectToPrevious();
			// Medial is chosen when both neighbours join and the glyph has a medial form, then
			// final, then initial, with isolated as the fallback. For example, a glyph with all
			// forms at the start of the string, followed by a joining letter, gets its initial
			// form.
			sb.append((canConnectToNext && canConnectToPrevious && glyph.canConnectToBoth()) ?
				glyph.getMedialForm() : ((canConnectToNext && glyph.canConnectToPrevious()) ?
					glyph.getFinalForm() : ((canConnectToPrevious && glyph.canConnectToNext()) ? glyph.getInitialForm() : glyph.getIsolatedForm())));

			if(isLigature){
				// Skips the ligature's second character, which was already consumed with the
				// first.
				i += glyph.getCharacters().length() - 1;
			}
		}
		return sb.toString();
	}

}
