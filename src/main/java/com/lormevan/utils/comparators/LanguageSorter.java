/*
 * Orders GenericTO objects by display string, placing empty displays before non-empty ones; built
 * with the descending flag, the entire order reverses.
 */
package com.lormevan.utils.comparators;

import com.lormevan.data.GenericTO;

import java.util.Comparator;

public class LanguageSorter implements Comparator<GenericTO>{
	boolean isDesc = false;
	
	public LanguageSorter() {
	}
	
	public LanguageSorter(boolean desc){
		isDesc = desc;
	}
	
	@Override
	public int compare(GenericTO a, GenericTO b) {
		// Descending order compares the pair the other way round.
		if (isDesc) {
			GenericTO t = a;
			a = b;
			b = t;
		}
		
		// Equal displays return 0 first, so two empty displays tie.
		if(a.getDisplay().equals(b.getDisplay()))
			return 0;
		else if(a.getDisplay().isEmpty())
			return -1;
		else if(b.getDisplay().isEmpty())
			return 1;
		else
			return a.getDisplay().compareTo(b.getDisplay());
	}
}
