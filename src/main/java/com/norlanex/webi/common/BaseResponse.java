package com.norlanex.webi.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every web service response: the errors the server or the client reported. An empty
 * list means the request succeeded.
 */
public class BaseResponse implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<String> errors = new ArrayList<String>();

	public List<String> getErrors() {
		return errors;
	}
	
	public void addError(String error) {
		errors.add(error);
	}

}
