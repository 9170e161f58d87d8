/*
 * Moves each U+093F one place earlier for display, unless some available locale has language "mr"
 * or "hi". In that case the constructor sets isMarathiSupported and text is returned unchanged.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.Locale;

public class MarathiHandler implements StringHandler{
	
	public boolean isMarathiSupported = false;
	
	 public MarathiHandler(){
					
		Locale[] locales = Locale.getAvailableLocales();
		for(int i=0; i<locales.length; i++){
			if(locales[i].getLanguage().equalsIgnoreCase("MR") ||
					locales[i].getLanguage().equalsIgnoreCase("HI")){
				isMarathiSupported = true;
				break;
			}
		}
	 }

	@Override
	public String formatInput(String str){
		return str;
	}

	@Override
	public String formatToDisplay(String str){
		if(isMarathiSupported )
			return str;
		
		try{
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < str.length(); i++){
				char ch = str.charAt(i);
				// At i = 0 there is no earlier character, so the sign is simply appended.
				if(ch == '\u093f' && i > 0 ){
					sb.insert(i - 1, ch);
				}else{
					sb.append(ch);
				}
			}
			return sb.toString();
		}catch(Exception e){
			Utils.show(e);
		}
		return "";
		
	}

}
