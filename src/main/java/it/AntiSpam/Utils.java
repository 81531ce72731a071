/*
 * Computes what percentage of a string's characters are uppercase, for the chat caps check.
 */
package it.AntiSpam;

public class Utils {

	public static boolean isUppercase(char c){
		return Character.isUpperCase(c);
	}

	public static double getUppercasePercentage(String string){
		double upperCase = 0;
		for(char c : string.toCharArray()){
			if(isUppercase(c)) upperCase++;
		}
		return ((upperCase / string.length()) * 100d);
	}
}
