/*
 * Holds one route: its id and name, the vehicle assigned to it, and its two end points, each end
 * given both as a name and as a numeric id. Unlike GpsTransactionLive, the ids here are primitive
 * ints, so an unset one reads as 0 rather than null.
 */
package com.prirovik.etechschoolbus.data;

public class Routes {
	
	int rId;
	String routeName;
	int vehId;
	String vehName;
	String origin;
	String destination;
	int originId;
	int destinationId;
	
	    public int getrId() {
	        return rId;
	    }
	
	    public void setrId(int rId) {
	        this.rId = rId;
	    }
	
	    public String getRouteName() {
	        return routeName;
	    }
	
	    public void setRouteName(String routeName) {
	        this.routeName = routeName;
	    }
	
	    public void setVehId(int vehId) {
	        this.vehId = vehId;
	    }
	
	    public String getVehName() {
	        return vehName;
	    }
	
	    public void setVehName(String vehName) {
	        this.vehName = vehName;
	    }
	
	    public void setOrigin(String origin) {
	        this.origin = origin;
	    }
	
	    public void setDestination(String destination) {
	        this.destination = destination;
	    }
	
	    public void setOriginId(int originId) {
	        this.originId = originId;
	    }
	
	    public void setDestinationId(int destinationId) {
	        this.destinationId = destinationId;
	    }
}
