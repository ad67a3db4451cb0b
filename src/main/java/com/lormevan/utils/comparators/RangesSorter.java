package com.lormevan.utils.comparators;

import com.lormevan.data.GenericTO;

import java.util.Comparator;

public class RangesSorter implements Comparator<GenericTO>{
	boolean isDesc = false;
	
	public RangesSorter() {
	}
	
	public RangesSorter(boolean desc){
		isDesc = desc;
	}
	
	@Override
	public int compare(GenericTO a, GenericTO b) {
		/*
		 * ids that are not numbers fall back to a value that sorts them first
		 */
		int i1 = isDesc ? Integer.MAX_VALUE : -1;
		int i2 = i1;
		
		try{
			i1 = Integer.parseInt(a.getId());
		}catch(NumberFormatException e){
		}
		try{
			i2 = Integer.parseInt(b.getId());
		}catch(NumberFormatException e){
		}
			
		// Descending swaps the operands so larger ids come first; e.g. ids 3 and 7 give 7 - 3 = 4,
		// placing 7 ahead.
		return isDesc ? (i2 - i1) : (i1 - i2);
	}
}
