/*
 * An immutable record of a theme: three integer IDs (theme, background, title), a display order, a
 * name, and two flags marking it as current or old. Every field is final and set once by the
 * constructor. Callers read the fields directly or through the getters.
 */
package com.zalnotor.items;

public class Theme{

	public final int bgID;

	public final int order;

	public final int themeID;

	public final String themeName;

	public final int titleID;
	public final boolean isCurrentTheme;
	public final boolean isOldTheme;
	
	public int getBgID(){
		return bgID;
	}
	
	public int getOrder(){
		return order;
	}

	/**
	 * The arguments come in a different order from the field declarations: themeID, then bgID,
	 * titleID and order.
	 */
	public Theme(int themeID, int bgID, int titleID, int order, String themeName, boolean isCurrentTheme, boolean isOldTheme){
		super();
		this.themeID = themeID;
		this.bgID = bgID;
		this.titleID = titleID;
		this.order = order;
		this.themeName = themeName;
		this.isCurrentTheme = isCurrentTheme;
		this.isOldTheme = isOldTheme;
	}

	public int getThemeID(){
		return themeID;
	}

	public String getThemeName(){
		return themeName;
	}

	public int getTitleID(){
		return titleID;
	}
	
	public boolean isCurrentTheme(){
		return isCurrentTheme;
	}

	public boolean isOldTheme(){
		return isOldTheme;
	}
}
