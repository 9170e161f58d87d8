/*
 * When no available JVM locale has language "hi", formatToDisplay moves each U+093F in front of
 * the character before it. For example, "k" followed by U+093F becomes U+093F followed by "k".
 * Otherwise strings are returned unchanged.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.Locale;

public class HindiHandler implements StringHandler{
	
	 public boolean isHindiSupported = false;
	 	
	 public HindiHandler(){
					
		Locale[] locales = Locale.getAvailableLocales();
		for(int i=0; i<locales.length; i++){
			if(locales[i].getLanguage().equalsIgnoreCase("HI") ){
				isHindiSupported = true;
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
		if(isHindiSupported )
			return str;
		
		try{
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < str.length(); i++){
				char ch = str.charAt(i);
				if(ch == '\u093f' && i > 0 ){
					sb.insert(i - 1, ch);
				}else{
					sb.append(ch);
				}
			}
			return sb.toString();
		}catch(Exception e){
			// A null str fails inside the try, so the error goes to Utils.show and "" is returned.
			Utils.show(e);
		}
		return "";
	}
	

}
