/*
 * Keeps a history of trimmed, lower-cased words on a stack, with a pointer that prev moves back
 * and next moves forward. insertWord moves the pointer back to the newest word before pushing, and
 * words are never popped.
 */
package com.zalnotor.items;

import java.util.Stack;

public class UndoRedoManager{

	public int undoRedoPointer = -1;
	public final Stack wordStack = new Stack();

	public void insertWord(String word)
	{
		if(word != null){
			word = word.trim().toLowerCase();
			// Moving the pointer to the top makes peek compare against the newest word, so a word
			// equal to it is not pushed again.
			undoRedoPointer = wordStack.size() - 1;
			if(!word.equalsIgnoreCase(peek()))
			{	
				wordStack.push(word);
				undoRedoPointer++;
			}
		}
	}

	public String next(){
		if(undoRedoPointer < wordStack.size() -1 ){
			return (String) wordStack.get(++undoRedoPointer);
		}
		return null;
	}

	public String peek(){
		if(undoRedoPointer >= 0 && undoRedoPointer < wordStack.size())
		{
			return (String) wordStack.get(undoRedoPointer);
		}
		return null;
	}

	public String prev(){
		
		// Returns the word under the pointer and then steps back. For example, with [a, b] and the
		// pointer at 1, prev gives "b", then "a", then null, and next then gives "a" again.
		if(undoRedoPointer >= 0){
			String str = (String)wordStack.get(undoRedoPointer);
			undoRedoPointer--;	
			return str;
		}
		
		return null;
	}

	@Override
	public String toString(){
		String text="URP:"+Integer.toString(undoRedoPointer)+"\n";
		for(int i=wordStack.size() -1 ;i>=0; i--){
			text += (","+(String)wordStack.get(i));
		}
		return text;
	}

}
