package com.solvelin.appsupport.adapter.item;

/**
 * An entry of a selectable list: its shown name and whether it is selected.
 */
public class Item {
	public String name;
	public boolean selected;
}
