/*
 * When no available JVM locale has language "gu", formatToDisplay moves each U+0ABF one place
 * earlier, in front of the character before it. Otherwise text passes through unchanged.
 * formatInput never changes text.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.Locale;

public class GujratiHandler implements StringHandler{
	
	public boolean isGujaratiSupported = false;
	
	public GujratiHandler(){
				
	Locale[] locales = Locale.getAvailableLocales();
	for(int i=0; i<locales.length; i++){
		if(locales[i].getLanguage().equalsIgnoreCase("GU") ){
			isGujaratiSupported = true;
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
		if(isGujaratiSupported )
			return str;
		
		try{
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < str.length(); i++){
				char ch = str.charAt(i);
				if(ch == '\u0abf' && i > 0 ){
					// sb holds exactly i chars here, so inserting at i-1 puts ch before the last
					// char added.
					sb.insert(i - 1, ch);
				}else{
					sb.append(ch);
				}
			}
			return sb.toString();
		}catch(Exception e){
			// Any exception, including a null str failing at length(), goes to Utils.show, and ""
			// is returned.
			Utils.show(e);
		}
		return "";
		
		
		
		
	}

}
