/*
 * A mutable holder that pairs a String key with a raw List of values and a first-time flag; each
 * field is public and also has a getter and setter.
 */
package com.zalnotor.items;

import java.util.List;

public class ListItem{
	public List vals;
	
	public String getKey(){
		return key;
	}
	
	public List getVals(){
		return vals;
	}
	
	public boolean isFirstTime(){
		return isFirstTime;
	}
	
	public void setFirstTime(boolean isFirstTime){
		this.isFirstTime = isFirstTime;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public void setVals(List vals){
		this.vals = vals;
	}
	
	public String key;
	
	public boolean isFirstTime;
}
