/*
 * Describes one character or two-character key with its isolated, initial, final and medial
 * presentation strings. A null form means that shape is absent, and the three connect checks
 * depend only on which forms are non-null. Equality and hashing use only the characters string, so
 * two glyphs with the same key but different forms compare equal.
 */
package com.zalnotor.languagehandlers;

import java.util.Formatter;

public class ArabicGlyph{

	public String getIsolatedForm(){
		return isolatedForm;
	}

	public String getInitialForm(){
		return initialForm;
	}

	public String getFinalForm(){
		return finalForm;
	}

	public String getMedialForm(){
		return medialForm;
	}

	public String getCharacters(){
		return characters;
	}

	public boolean isLigature(){
		return characters.length() > 1;
	}

	public boolean canConnectToNext(){
		return initialForm != null;
	}

	public boolean canConnectToPrevious(){
		return finalForm != null;
	}

	public boolean canConnectToBoth(){
		return medialForm != null;
	}

	public static String dumpUnicode(String s){
		StringBuilder sb = new StringBuilder();
		for(char c : s.toCharArray()){
			sb.append(new Formatter().format("\\u%04x", (int) c));
			sb.append("\n");
		}
		return sb.toString();
	}

	public final String characters;

	public final String finalForm;

	public final String initialForm;

	public final String isolatedForm;

	public final String medialForm;

	public ArabicGlyph(String characters, String isolatedForm, String initialForm, String finalForm, String medialForm){
		this.characters = characters;
		this.isolatedForm = isolatedForm;
		this.initialForm = initialForm;
		this.finalForm = finalForm;
		this.medialForm = medialForm;
	}

	@Override
	public int hashCode(){
		// Yields 31 when characters is null, otherwise 31 plus the string's own hash.
		int prime = 31;
		int result = 1;
		result = prime * result + ((characters == null) ? 0 : characters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj){
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		ArabicGlyph other = (ArabicGlyph) obj;
		if(characters == null){
			if(other.characters != null)
				return false;
		}else if(!characters.equals(other.characters))
			return false;
		return true;
	}

	@Override
	public String toString(){
		return "ArabicGlyph [" + "characters=" + dumpUnicode(characters) + ", isLigature()=" + isLigature() + ", canConnectToPrevious()=" + canConnectToPrevious()
				+ ", canConnectToNext()=" + canConnectToNext() + ", canConnectToBoth()=" + canConnectToBoth() + "]";
	}
}
