package com.ixrilia.util;

/**
 * The library's message table. Its texts are not part of this source, so a message renders as
 * its id and arguments, e.g. get(7, {2, 5}) gives "7: 2/5".
 */
public class Strings {

    private static final Strings strings = new Strings();

    public static Strings getStrings() {
	return strings;
    }

    public String get(int id, int[] args) {
	StringBuffer sb = new StringBuffer().append(id).append(':');
	for (int i = 0; i < args.length; i++) {
	    sb.append(i == 0 ? ' ' : '/').append(args[i]);
	}
	return sb.toString();
    }
}
