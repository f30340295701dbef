/*
 * Holds one network group's name and its offices; the office list starts empty.
 */
package com.dorbefen.custom_view.global_network;

import java.util.Vector;

public class GlobalNetworkInfo {
	public String mName;
	public Vector<Office> mOffices = new Vector<Office>();
}
