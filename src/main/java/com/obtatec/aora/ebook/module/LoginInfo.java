/*
 * A serializable holder of four public strings: a URL, two tags and a session. It is filled either
 * field by field after the empty constructor or all at once. The fixed serialVersionUID keeps
 * serialized copies readable while the class's fields stay unchanged.
 */
package com.obtatec.aora.ebook.module;

import java.io.Serializable;

public class LoginInfo implements Serializable{
	 
	private static final long serialVersionUID = 5128802282366028952L;
	
	public String url;
	public String tag;
	public String session;
	public String tagLogin;
	
	public LoginInfo(){
	}
	
	public LoginInfo(String url,String tag,String session,String tagLogin){
		this.url = url;
		this.tag = tag;
		this.session = session;
		this.tagLogin = tagLogin;
	}
	
}
