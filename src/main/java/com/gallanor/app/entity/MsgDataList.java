/*
 * Serializable wrapper around one list of Msg objects; toString prints that list, or null if
 * unset.
 */
package com.gallanor.app.entity;

import com.gallanor.app.demain.Msg;

import java.io.Serializable;
import java.util.List;

public class MsgDataList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public List<Msg> data;

	@Override
	public String toString() {
		return "MsgDataList [data=" + data + "]";
	}
}
