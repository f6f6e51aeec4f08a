/*
 * Holds one call-minutes record as raw strings: call direction and type, day and month counters
 * and limits, a monthly extra, the month reset day and the user's phone number. Each setter logs
 * the incoming value when Constants.release is false and stores it unchanged, and each getter
 * returns the stored value, or null if its setter was never called.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallMinsInfo extends CommonXmlResult {

    /**
     * All fields stay as received strings; no numeric parsing or range check happens here, so
     * callers must parse counters and limits themselves and handle null or non-numeric text.
     */
    private String callDirection;
    private String callType;
    /**
     * Day counter and day limit are stored independently, so nothing here guarantees the counter
     * is below its limit.
     */
    private String dayCounter;
    private String dayLimit;
    private String monthCounter;
    private String monthLimit;
    private String monthExtra;
    /**
     * Kept as text exactly as given; any interpretation as a day of the month is left to the
     * reader.
     */
    private String monthResetDay;
    private String userPhoneNum;

    public String getCallDirection() {
        return callDirection;
    }

    /**
     * The setters accept null and empty strings without validation; logging only happens in
     * non-release builds and does not affect the stored value.
     */
    public void setCallDirection(String callDirection) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------callDirection---------" + callDirection);
        }
        this.callDirection = callDirection;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------callType---------" + callType);
        }
        this.callType = callType;
    }

    public String getDayCounter() {
        return dayCounter;
    }

    public void setDayCounter(String dayCounter) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------dayCounter---------" + dayCounter);
        }
        this.dayCounter = dayCounter;
    }

    public String getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(String dayLimit) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------dayLimit---------" + dayLimit);
        }
        this.dayLimit = dayLimit;
    }

    public String getMonthCounter() {
        return monthCounter;
    }

    public void setMonthCounter(String monthCounter) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------monthCounter---------" + monthCounter);
        }
        this.monthCounter = monthCounter;
    }

    public String getMonthLimit() {
        return monthLimit;
    }

    public void setMonthLimit(String monthLimit) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------monthLimit---------" + monthLimit);
        }
        this.monthLimit = monthLimit;
    }

    public String getMonthExtra() {
        return monthExtra;
    }

    public void setMonthExtra(String monthExtra) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------monthExtra---------" + monthExtra);
        }
        this.monthExtra = monthExtra;
    }

    public String getMonthResetDay() {
        return monthResetDay;
    }

    public void setMonthResetDay(String monthResetDay) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------monthResetDay---------" + monthResetDay);
        }
        this.monthResetDay = monthResetDay;
    }

    public String getUserPhoneNum() {
        return userPhoneNum;
    }

    /**
     * Like the other setters, this overwrites the previous value rather than appending to it, so
     * repeated calls keep only the last one.
     */
    public void setUserPhoneNum(String userPhoneNum) {
        if(!Constants.release){
            Log.d("On-the-go", "-----------userPhoneNum---------" + userPhoneNum);
        }
        this.userPhoneNum = userPhoneNum;
    }

}
