package com.alvedex.android.mail.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailFormatUtil {

    /**
     * 判断邮件的用户名，数字 大小写字母 - _ .
     * 
     * @return
     */
    public static boolean emailNewFormat(String email) {
        // The whole string may only hold letters, digits, '-', '_' or '.'. The empty string fails
        // because of '+'.
        String strPattern = "^([a-z0-9A-Z-_\\.]+)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(email);
        return m.find();
    }
    
    /**判断有效的邮件格式**/
    public static boolean emailFormat(String email) {
    	String strPattern = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(email);
        return m.find();
	}
    
    public static boolean isMailAddress(String addr) {  
        // The escaped '.' matches only a literal dot, and matches() requires the whole address to
        // fit.
        String mailReg = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]+)+";  
        
        Pattern p = Pattern.compile(mailReg);  
        Matcher m = p.matcher(addr);  
        return m.matches();  
    } 
    
    public static String findMailAddress(String sender) {  
    	String addr = null;
    	// Returns the text between the first "<" and the first ">", or null when there is no "<"
    	// or the first ">" does not come after it.
    	int start = sender.indexOf("<");
    	int end = sender.indexOf(">");
    	if(start < 0 || end < start) {
    		return addr;
    	}
    	addr = sender.substring(start + 1, end);
        return addr;  
    }
    
    public static String getName(String mail) {
    	String name = "";
    	if(!TextUtils.isEmpty(mail)) {
    		name = mail;
    		// Text before the first '@', or the whole string when there is none.
    		int i = name.indexOf('@');
    		if(i >= 0) {
    			name = mail.substring(0,i);
    		}
    	}
    	return name;  
    }
}
