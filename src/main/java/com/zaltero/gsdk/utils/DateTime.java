package com.zaltero.gsdk.utils;

/** DateTime structure.
 *
 */
public class DateTime {

    /**
     * Fields are stored as given. No setter or constructor checks ranges, so a month of 13 or a
     * negative day is kept as is.
     */
    private short	mYear;  
    private short 	mMonth;
    private short 	mDay;
    private short 	mHour;
    private short 	mMinute;
    private short 	mSecond;
    private short 	mMilliseconds;
    /**
     * The time zone offset defaults to 0 hours and 0 minutes and changes only through its setters.
     * Neither constructor touches it.
     */
    private short 	mTzHour = 0;
    private short 	mTzMinute = 0;
    
    /** Constructor.
     * 
     *  Empty constructor that sets the date to 1970-1-1 00:00:00.000
     */
    public DateTime(){
    	// Gives the default constructor a fixed starting value with a zero time zone offset.
    	mYear = 1970;
		mMonth = 1;
		mDay = 1;
		mHour = 0;
		mMinute = 0;
		mSecond = 0;
		mMilliseconds = 0;
    }
    
    /** Constructor.
     * 
     *  @param year			Date year.
     *  @param month		Date month.
     *  @param day			Date day.
     *  @param hour			Date hour.
     *  @param minute		Date minute.
     *  @param second		Date second.
     *  @param milliseconds	Date millisecond.
     */
    public DateTime(short year,short month,short day,short hour,short minute,short second,short milliseconds){
    	// Values are copied without validation or normalisation, and the time zone stays at zero.
    	mYear = year;
    	mMonth = month;
    	mDay = day;
    	mHour = hour;
    	mMinute = minute;
    	mSecond = second;
    	mMilliseconds = milliseconds;
    }
    
    /** Set the year. 
     * 
     *  @param year		Date year.
     */
    public void setYear(short year) {
        mYear = year;
    }
    
    /** Set the month. 
     * 
     *  @param month	Date month.
     */    
    public void setMonth(short month) {
        mMonth = month;
    }
    
    /** Set the day. 
     * 
     *  @param day		Date day.
     */    
    public void setDay(short day) {
        mDay = day;
    }
    
    /** Set the hour. 
     * 
     *  @param hour		Date hour.
     */    
    public void setHour(short hour) {
        mHour = hour;
    }
    
    /** Set the minute. 
     * 
     *  @param minute	Date minute.
     */    
    public void setMinute(short minute) {
        mMinute = minute;
    }
    
    /** Set the second. 
     * 
     *  @param second	Date second.
     */    
    public void setSecond(short second) {
        mSecond = second;
    }
    
    /** Set the milliseconds. 
     * 
     *  @param milliseconds	Date millisecond.
     */    
    public void setMilliseconds(short milliseconds) {
        mMilliseconds = milliseconds;
    }
    
    /** Get the year. 
     * 
     *  @return mYear value.	Date year.
     */    
    public short getYear() {
        return mYear;
    }
    
    /** Get the month. 
     * 
     *  @return mMonth value.	Date month.
     */   
    public short getMonth() {
        return mMonth;
    }
    
    /** Get the day. 
     * 
     *  @return mDay value.		Date day.
     */       
    public short getDay() {
        return mDay;
    }
    
    /** Get the hour. 
     * 
     *  @return mHour value.	Date hour.
     */       
    public short getHour() {
        return mHour;
    }
    
    /** Get the minute. 
     * 
     *  @return mMinute value.	Date minute.
     */       
    public short getMinute() {
        return mMinute;
    }
    
    /** Get the second. 
     * 
     *  @return mSecond value.	Date second.
     */       
    public short getSecond() {
        return mSecond;
    }
    
    /** Get the milliseconds. 
     * 
     *  @return mMilliseconds value.	Date millisecond.
     */       
    public short getMilliseconds() {
        return mMilliseconds;
    }
    
    /** Set the timezone hour. 
     * 
     *  @param tzHour	Time zone hour.
     */
    public void setTimeZoneHour(short tzHour) {
        // Hours and minutes of the offset are separate fields, so an offset of five and a half
        // hours needs both setters: 5 and 30.
        mTzHour = tzHour;
    }

    /** Get the timezone hour. 
     * 
     *  @return mTzHour value.	Time zone hour.
     */
    public short getTimeZoneHour() {
        return mTzHour;
    }

    /** Set the timezone minute. 
     * 
     *  @param tzMinute	Time zone minute.
     */
    public void setTimeZoneMinute(short tzMinute) {
        mTzMinute = tzMinute;
    }

     /** Get the timezone minute. 
      * 
      *  @return mTzMinute value.	Time zone minute.
      */
    public short getTimeZoneMinute() {
        return mTzMinute;
    }
}
