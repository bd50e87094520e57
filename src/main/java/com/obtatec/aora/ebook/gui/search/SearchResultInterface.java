/*
 * Callback the host activity implements to run a search for a keyword.
 */
package com.obtatec.aora.ebook.gui.search;

public interface SearchResultInterface {
	
	public void showResult(String keyWord);

}
