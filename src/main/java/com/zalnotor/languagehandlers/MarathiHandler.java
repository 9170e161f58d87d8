package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.Locale;

public class MarathiHandler implements StringHandler{
	
	public boolean isMarathiSupported = false;
	
	 public MarathiHandler(){
					
		Locale[] arr = Locale.getAvailableLocales();
		for(int i=0; i<arr.length; i++){
			// A Hindi locale also counts as support, since both use the same script.
			if(arr[i].getLanguage().equalsIgnoreCase("MR") ||
					arr[i].getLanguage().equalsIgnoreCase("HI")){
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
				// Moves U+093F before the preceding char when no support is found.
				if(ch == '\u093f' && i > 0 ){
					sb.insert(i - 1, ch);
				}else{
					sb.append(ch);
				}
			}
			String str1= sb.toString();
			return str1;
		}catch(Exception e){
			// Errors are shown and an empty string is returned.
			Utils.show(e);
		}
		return "";
		
	}

}
