/*
 * Plain holder for one office's contact details; every field is public.
 */
package com.dorbefen.custom_view.global_network;

public class Office {

	public String mAddress;
	public String mPhone;
	public String mFax;
	public String mCity;
	public String mEmail;

	
}
