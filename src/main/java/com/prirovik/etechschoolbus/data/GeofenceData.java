/*
 * Mutable holder for one geofence record: an integer id, a name and a points string, each stored
 * and returned unchanged through plain getters and setters.
 */
package com.prirovik.etechschoolbus.data;

public class GeofenceData {
	
	int gegId;
	String geoName;
	String geoPoints 	;
	
	 public int getGegId() {
	        return gegId;
	    }
	
	    public void setGegId(int gegId) {
	        this.gegId = gegId;
	    }
	
	    public String getGeoName() {
	        return geoName;
	    }
	
	    public void setGeoName(String geoName) {
	        this.geoName = geoName;
	    }
	    
	    public String getGeoPoints() {
	        return geoPoints;
	    }
	
	    public void setGeoPoints(String geoPoints) {
	        this.geoPoints = geoPoints;
	    }
}
