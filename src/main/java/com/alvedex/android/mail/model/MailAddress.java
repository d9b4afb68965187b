/*
 * Holds one address as a display name plus a mailbox address, and converts between lists of
 * addresses and separator-joined text. parseString finds the address with a regex, and fromString
 * keeps only the entries it accepts.
 */
package com.alvedex.android.mail.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailAddress {

	public static final String SPLIT = ";";

	public MailAddress() {

	}

	public MailAddress(String un, String fullname) {
		this.username = un;
		this.fullname = fullname;
	}

	public void setUsername(String un) {
		this.username = un;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getUsername() {
		return this.username;
	}

	public String getFullname() {
		return this.fullname;
	}

	@Override
	public String toString() {
		return format(this);
	}

	public static String format(MailAddress addr) {
		return String.format("%1$s<%2$s>", addr.fullname, addr.username);
	}

	public static String toString(List<MailAddress> ls, String split) {
		if (ls == null || ls.size() == 0) {
			return "";
		} else {
			StringBuffer buf = new StringBuffer();
			for (MailAddress add : ls) {
				buf.append(MailAddress.format(add) + split);
			}
			return buf.toString();
		}
	}
	
	public static String getAddressList(List<MailAddress> ls){
		if (ls == null || ls.size() == 0) {
			return "";
		} else {
			StringBuffer buf = new StringBuffer();
			for (MailAddress add : ls) {
				buf.append(add.getUsername() + SPLIT);
			}
			return buf.toString();
		}
	}

	public static String toString(List<MailAddress> ls) {
		return toString(ls, SPLIT);
	}

	public static List<MailAddress> fromString(String addrs, String split) {

		List<MailAddress> ls = new ArrayList<MailAddress>();
		// split is a regex; trailing empty pieces are dropped, and other empty pieces fail
		// parseString and are skipped.
		String[] arr = addrs.split(split);
		for (int i = 0; i < arr.length; i++) {
			MailAddress m = parseString(arr[i]);
			// 跳过不是正确邮件地址的项
			if (m != null) {
				ls.add(m);
			}
		}
		return ls;
	}

	public static MailAddress parseString(String addr) {
		MailAddress ma = new MailAddress();
		final String mailReg = "[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+";
		Pattern p = Pattern.compile(mailReg);
		Matcher m = p.matcher(addr);
		if (m.find()) {
			String email = m.group();
			String fullname = "";
			if (addr.indexOf('<') > 0) {
				fullname = addr.replace("<" + email + ">", "");
			}
			if (fullname == null || fullname.length() == 0) {
				fullname = email.split("@")[0];
			}
			ma.setFullname(fullname);
			ma.setUsername(email);
		} else {
			ma = null;
		}
		return ma;
	}

	public static String parseMail(String username) {
		return username.split("@")[0];
	}

	/**
	 * Expects an '@' in username, otherwise index 1 does not exist.
	 */
	public static String parseDomain(String username) {
		return username.split("@")[1];
	}

	public String username;
	public String fullname;

}
