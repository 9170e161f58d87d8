/*
 * Reorders U+0BC6 to U+0BC8 for display, but only when no available JVM locale has language "ta".
 * The constructor makes this check once, and formatInput returns its argument unchanged.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.Locale;

public class TamilHandler implements StringHandler{
	
		public boolean isTamilSupported = false;
		
		public TamilHandler(){
			Locale[] locales = Locale.getAvailableLocales();
			for(int i=0; i<locales.length; i++){
				if(locales[i].getLanguage().equalsIgnoreCase("ta") ){
					isTamilSupported = true;
					break;
				}
			}
		}

		@Override
		public String formatInput(String str){
			return str;
		}
		
		@Override
		public String formatToDisplay(String str)	{
			if(isTamilSupported )
				return str;
			
			try{
				StringBuffer sb = new StringBuffer();

				for(int i = 0; i < str.length(); i++){
					char ch = str.charAt(i);
					// Moves a pre-base vowel sign (U+0BC6 to U+0BC8) before the char that precedes it; at
					// index 0 it is appended.
					if(ch >= '\u0bc6' && ch <= '\u0bc8' && i > 0 ){
						// sb holds exactly i chars here, because each earlier char added one.
						// Index i-1 therefore puts ch before the last char added: "k" followed by
						// U+0BC6 becomes U+0BC6 followed by "k".
						sb.insert(i - 1, ch);
					}else{
						sb.append(ch);
					}
				}
				return sb.toString();
			}catch(Exception e){
				// A null str throws inside the try, so it is reported and "" is returned.
				Utils.show(e);
			}
			return "";
		}

}
