/*
 * Holds one notification as three text values, its message, its timestamp and its type, each set
 * through a plain accessor.
 */
package com.prirovik.etechschoolbus.data;

public class NotificationData {
	
	String message;
	String timestamp;
	String type;
	
	    public String getMessage() {
	        return message;
	    }
	
	    public void setMessage(String message) {
	        this.message = message;
	    }
	
	    public void setTimestamp(String timestamp) {
	        this.timestamp = timestamp;
	    }
	
	    public String getType() {
	        return type;
	    }
	
	    public void setType(String type) {
	        this.type = type;
	    }
}
