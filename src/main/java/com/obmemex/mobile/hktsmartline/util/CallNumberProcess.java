package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.util.ArrayList;
import java.util.Collections;

/**
 * CallNumberProcess handles the call number processing.
 */
public class CallNumberProcess
{
    
    /**
     * Checks if phone no is blocked (considering the blocking prefixes).
     *
     * @param number the number to be checked
     * @param context the context
     * @return true, if the number is blocked
     */
    public static boolean isCallNumberBlocked(String number, Context context)
    {
        // The list is rebuilt from the stored setting on every call, so a changed setting applies
        // to the next check.
        ArrayList<String> blockingPrefixes = setupBlockingPrefix(context);
        
        // The first matching prefix wins. An empty entry in the list would match every number.
        for (String prefix : blockingPrefixes)
        {
            if (number.startsWith(prefix))
            {
            	if (Constants.release == false) Log.d("On-the-go", "isCallNumberBlocked: " + prefix);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Sets up the blocking prefix.
     *
     * @param context the context
     * @return ArrayList of blocking prefixes
     */
    public static ArrayList<String> setupBlockingPrefix(Context context)
    {
        DataManipulate dataManipulate = new DataManipulate(context);
        
        ArrayList<String> blockingPrefixes = new ArrayList<String>();

        Resources res = context.getResources();
        
        String blockingPrefix = dataManipulate.getBlockingPrefix();
        
        // A missing or empty stored setting falls back to the R.array.blocking_prefix resource.
        if (blockingPrefix == null || "".equals(blockingPrefix))
        {
           Collections.addAll(blockingPrefixes, res.getStringArray(R.array.blocking_prefix));
        }
        else
        {
            // Entries are not trimmed: "123, 456" yields "123" and " 456". Trailing empty entries
            // are dropped by split.
            Collections.addAll(blockingPrefixes, blockingPrefix.split(","));
        }
        
        return blockingPrefixes;
    }

    /**
     * Finds the idd prefix the target starts with.
     *
     * @param target the target
     * @param context the context
     * @return the matching prefix, or null if none matches
     */
    public static String targetFoundIddPrefix(String target, Context context){
    	
    	ArrayList<String> iddPrefix = setupIddPrefix(context);
        
        for (String prefix : iddPrefix){
            // List order decides which prefix is returned, so a shorter prefix listed earlier
            // shadows a longer one.
            if (target.startsWith(prefix)){
            	if (Constants.release == false) Log.d("On-the-go", "isTargetStartWithIddPrefix: " + prefix);
                return prefix;
            }
        }
    	
    	return null;
    }
    
    
    /**
     * Sets up the idd prefix.
     *
     * @param context the context
     * @return ArrayList of IDD codes
     */
    public static ArrayList<String> setupIddPrefix(Context context)
    {
        DataManipulate dataManipulate = new DataManipulate(context);
        
        ArrayList<String> iddPrefixes = new ArrayList<String>();

        Resources res = context.getResources();
        
        String iddPrefix = dataManipulate.getIddPrefix();
        
        if (iddPrefix == null || "".equals(iddPrefix))
        {
            Collections.addAll(iddPrefixes, res.getStringArray(R.array.idd_prefix));
        }
        else
        {
            Collections.addAll(iddPrefixes, iddPrefix.split(","));
        }
        
        return iddPrefixes;
    }   
    
    
    /** 
     * Maps the outgoing number.
     *
     * @param number the number
     * @return String of mapped number
     */    
    public static String callNumberMapping(String number)
    {
    	// "+852" is tested before the plain "+" so that local numbers lose the country code
    	// instead of being rewritten. For example, "+85212345678" becomes "12345678", "+4412345"
    	// becomes "00604412345", "00112345" becomes "006012345", and "+800…" and "001800…" are
    	// left unchanged.
    	if (number.startsWith("+852")){
    		number = number.substring("+852".length());
    	}
    	
    	else if (number.startsWith("00852")){
    		number = number.substring("00852".length());
    	}
    	
    	else if (number.startsWith("852")){
    		// Bare leading digits 852 are stripped as well, so "85212345678" becomes "12345678".
    		number = number.substring("852".length());
    	}
    	
    	else if (number.startsWith("+") && !number.startsWith("+800")){
    		number = "0060" + number.substring("+".length());
    	}
    	
    	else if (number.startsWith("001") && !number.startsWith("001800")){
    		number = "0060" + number.substring("001".length());
    	}
    	
    	return number;
    }
    
    
    /**
     * Strips only the 852 forms and does no IDD rewriting. The three prefixes cannot overlap, so
     * their order does not change the result.
     */
    public static String remove852(String number){
    	
    	if (number.startsWith("00852")){
    		number = number.substring("00852".length());
    	}    	
    	else if (number.startsWith("852")){
    		number = number.substring("852".length());
    	}
    	else if (number.startsWith("+852")){
    		number = number.substring("+852".length());
    	}
    	
    	return number;
    }
    
    
    /**
     * Checks if is the number within whitelist.
     *
     * @param number the number to be checked
     * @param context the context
     * @return true, if is within whitelist
     */
    public static boolean isWithinWhitelist(String number, Context context)
    {
        ArrayList<String> whiteList = setupWhitelist(context);

        // With no whitelist setting, every number may be called.
        if (whiteList == null)
        {
        	if (Constants.release == false) Log.d("On-the-go", "White List - not restricted");
            return true;
        }
        
        // Only a bare "852" start bypasses the list. "+852" and "00852" go through the list like
        // any other number.
        if (number.startsWith("852"))
        {
        	if (Constants.release == false) Log.d("On-the-go", "White List - 852 not restricted");
            return true;
        }
        
        for (String code : whiteList)
        {
            if (number.startsWith(code))
            {
            	if (Constants.release == false) Log.d("On-the-go", "White List - Code found: " + code);
                return true;
            }
        }

    	if (Constants.release == false) Log.d("On-the-go", "White List - Restricted, not allow to call");
        return false;
    }
    
    
    /**
     * Sets up the whitelist.
     *
     * @param context the context
     * @return ArrayList for country codes, or null if no whitelist is set
     */
    public static ArrayList<String> setupWhitelist(Context context)
    {
        DataManipulate dataManipulate = new DataManipulate(context);
        
        ArrayList<String> whiteList = new ArrayList<String>();
        
        String iddWhiteList = dataManipulate.getIddWhiteList();
        
        if (iddWhiteList == null || "".equals(iddWhiteList))
        {
            // Returning null, rather than an empty list, is what tells isWithinWhitelist that no
            // whitelist is set.
            return null;
        }
        else
        {
            Collections.addAll(whiteList, iddWhiteList.split(","));
        }
        
        return whiteList;
    }
    
    
    /**
     * Checks if is number blocked.
     *
     * @param number the number
     * @param context the context
     * @return true, if is number blocked
     */
    public static boolean isNumberBlocked(String number, Context context)
    {
        ArrayList<String> blockList = setupNumBlockedList(context);

        if (blockList == null)
        {	
        	if (Constants.release == false) Log.d("On-the-go", "Block List - not restricted");
            return false;
        }
        
        for (String blockPrefix : blockList)
        {
            if (number.startsWith(blockPrefix))
            {
            	if (Constants.release == false) Log.d("On-the-go", "Block List - matched with blocklist, BLOCK");
                return true;
            }
        }

    	if (Constants.release == false) Log.d("On-the-go", "Block List - passed, not block");
        return false;
    }
    
    
    /**
     * Sets up the number blockedlist.
     *
     * @param context the context
     * @return ArrayList for blocked numbers
     */
    public static ArrayList<String> setupNumBlockedList(Context context)
    {
        ArrayList<String> numBlockedList = new ArrayList<String>();
        
        Collections.addAll(numBlockedList, context.getResources()
        		.getStringArray(R.array.blocking_num_pres_mgnt_meeting));
        return numBlockedList;
    }
    
    public static boolean isIDDPrefixAbleToMakeCall(String number){
    	
    	// "+800" and "001800" are rejected before the broader "+" and "001" tests, which would
    	// otherwise accept them.
    	if (number.startsWith("+800") || number.startsWith("001800")){
    		return false;
    	}    		
    	else if (number.startsWith("0060") || number.startsWith("001") || number.startsWith("+")){
    		return true;
    	}else{
    		return false;
    	}    	
    }
    
    /*
     * Officeline special mobile idd prefix rules checking
     */
    
    public static boolean isCallNumberBlockedOfficelineSpecialIDDPrefix(String number, Context context){
    	ArrayList<String> blockingPrefixes = setupBlockingPrefix(context);
        
        for (String prefix : blockingPrefixes)
        {
            if (number.startsWith(prefix))
            {
            	if (Constants.release == false) Log.d("On-the-go", "isCallNumberBlocked: " + prefix);
                return true;
            }
        }
        
        // Numbers starting 19033 or 19034 are blocked on top of the configured prefixes. This
        // includes every rewritten output of callNumberMappingOfficelineSpecialIDDPrefix.
        if (number.startsWith("19033") || number.startsWith("19034")){
        	return true;
        }
        
        return false;
    }
    
    
    public static String callNumberMappingOfficelineSpecialIDDPrefix(String number, Context context)
    {
    	// Unlike callNumberMapping, "+800" and "001800" are not exempt here. "+80012" becomes
    	// "1903380012", and "00601234" becomes "190341234".
    	if (number.startsWith("+852")){
    		number = number.substring("+852".length());
    	}    	
    	else if (number.startsWith("00852")){
    		number = number.substring("00852".length());
    	}    	
    	else if (number.startsWith("852")){
    		number = number.substring("852".length());
    	}
    	else if (number.startsWith("+")){
    		number = "19033" + number.substring("+".length());
    		if (Constants.release == false) Log.d("On-the-go", "Mapping Number from + to 19033");
    	}
    	else if (number.startsWith("001")){
    		number = "19033" + number.substring("001".length());
    		if (Constants.release == false) Log.d("On-the-go", "Mapping Number from 001 to 19033");
    	}
    	else if (number.startsWith("0060")){
    		number = "19034" + number.substring("0060".length());
    		if (Constants.release == false) Log.d("On-the-go", "Mapping Number from 0060 to 19034");
    	}
    	
    	return number;
    }
    
    
    public static boolean isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(String number){
    	
    	if (number.startsWith("19033") || number.startsWith("19034"))
    	{
    		return true;
    	}
    	return false;
    }
    
    /* 
     * if all char of destination are digits or one of + - * #
     * the function will return true
     */
    public static boolean checkDestinationIsNumber(String destination){
    	// An empty destination returns true. Any space or letter returns false.
    	for (char s : destination.toCharArray()){
    		if (Character.isDigit(s) 
    			|| String.valueOf(s).equals("+")
    			|| String.valueOf(s).equals("-")
    			|| String.valueOf(s).equals("*")
    		    || String.valueOf(s).equals("#")){
    			continue;
    		}else{
    			return false;
    		}    	
    	}
    	return true;
    }
    
    
    /*
     * return the remaining mins for
     * international calls. Return -1 
     * if error occured while parsing
     */
    public static int remainingIDDMins(DataManipulate dm){
    	
    	// Trimming lets padded values such as " 60 " parse.
    	String counter = dm.getMinCounterMonthCounter().trim();
		String limit = dm.getMinCounterMonthLimit().trim();
		String extra = dm.getMinCounterMonthExtra().trim();
		
		try{
			int tempCounter = Integer.parseInt(counter);
			int tempLimit = Integer.parseInt(limit);
			int tempExtra = Integer.parseInt(extra);
			
			// With counter 30, limit 100 and extra 20 the result is 90. The result goes negative
			// once usage exceeds limit plus extra, and a true result of -1 looks the same as the
			// parse error value.
			int remainingMins = (tempLimit + tempExtra) - tempCounter;
			
			if (Constants.release == false) Log.d("On-the-go", "Remaining Minutes for idd = " + remainingMins);
			
			return remainingMins;
			
		}catch(Exception e){
			if (Constants.release == false) Log.w("On-the-go", "Error in parsing String to int, return -1");
			return -1;
		}
		
    }
}
