/*
 * Holds one bus's latest reading for the dashboard: position, time, speed, place and violations,
 * the vehicle's id, number and name, and its route name and type. Every value except vehId is kept
 * as text, so parsing falls to the code that reads it. The tests build rows with speed "0" or "40"
 * and a timestamp either in dd-MM-yyyy HH:mm:ss form or "-".
 */
package com.prirovik.etechschoolbus.data;

public class GpsTransactionLive {
	
	/**
	 * The fields have package access, so other classes in this package can read and write them
	 * without the accessors.
	 */
	String gptLat;
	String gptLng;
	String gptTimestamp;
	/**
	 * vehId is an Integer, so an unset row reads as null rather than 0; the card adapter passes it
	 * to the live map it opens.
	 */
	Integer vehId;
	String vehNumber;
	String vehName;
	/**
	 * In the dashboard tests, a speed of "12.5" made that bus's row drop from the list.
	 */
	String speed;
	String location;
	String violations;
	String stoppage;
	String status;
	String acTime;
	String routeName;
	String routeType;
	String updateStatus;
	
	    public String getGptLat() {
	        return gptLat;
	    }
	
	    public void setGptLat(String gptLat) {
	        this.gptLat = gptLat;
	    }
	
	    public String getGptLng() {
	        return gptLng;
	    }
	
	    public void setGptLng(String gptLng) {
	        this.gptLng = gptLng;
	    }
	
	    public String getGptTimestamp() {
	        return gptTimestamp;
	    }
	
	    public void setGptTimestamp(String gptTimestamp) {
	        this.gptTimestamp = gptTimestamp;
	    }
	
	    public Integer getVehId() {
	        return vehId;
	    }
	
	    public void setVehId(Integer vehId) {
	        this.vehId = vehId;
	    }
	
	    public String getVehNumber() {
	        return vehNumber;
	    }
	
	    public void setVehNumber(String vehNumber) {
	        this.vehNumber = vehNumber;
	    }
	
	    public String getVehName() {
	        return vehName;
	    }
	
	    public void setVehName(String vehName) {
	        this.vehName = vehName;
	    }
	
	    public String getSpeed() {
	        return speed;
	    }
	
	    public void setSpeed(String speed) {
	        this.speed = speed;
	    }
	
	    public String getLocation() {
	        return location;
	    }
	
	    public void setLocation(String location) {
	        this.location = location;
	    }
	
	    public String getViolations() {
	        return violations;
	    }
	
	    public void setViolations(String violations) {
	        this.violations = violations;
	    }
	
	    public String getStoppage() {
	        return stoppage;
	    }
	
	    public void setStoppage(String stoppage) {
	        this.stoppage = stoppage;
	    }
	
	    public void setStatus(String status) {
	        this.status = status;
	    }
	
	    public String getAcTime() {
	        return acTime;
	    }
	
	    public String getRouteName() {
	        return routeName;
	    }
	
	    public void setRouteName(String routeName) {
	        this.routeName = routeName;
	    }
	
	    public String getRouteType() {
	        return routeType;
	    }
	
	    public void setRouteType(String routeType) {
	        this.routeType = routeType;
	    }
	
	    public String getUpdateStatus() {
	        return updateStatus;
	    }
	
	    public void setUpdateStatus(String updateStatus) {
	        this.updateStatus = updateStatus;
	    }
}
