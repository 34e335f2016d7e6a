/*
 * A serializable holder for one string, read and written through gethisign and sethisign.
 */
package com.garrador.utils;

import java.io.Serializable;

public class SerializableObjectForData implements Serializable{
	
	private static final long serialVersionUID = -8590096475683845441L;
	private String hisign;
	public String gethisign() {
        return hisign;
    }
    public void sethisign(String name) {
        this.hisign = name;
    }
	
}
