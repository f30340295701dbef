/*
 * Holds the values entered on a registration form. Login ID, passwords, the promotion opt-out and
 * the confirmation flag are public fields, while name, location and salutation sit behind
 * accessors. The constructor fills first and last names from string resources, and the name
 * setters ignore empty input, so those defaults remain until a non-empty name arrives.
 */
package com.dorbefen.api.sso.models;

import android.content.Context;

import com.dorbefen.brivotia.R;

public class Registration {

    public String mLoginId;
    public String mPassword;
    public String mRepassword;
    public boolean mOptOutPromotion;
    public Boolean mConfirmCheckbox;
    private String mFirstName;
    private String mLastName;
    /**
     * Country starts as the code "86" until setCountry replaces it.
     */
    private String mCountry = "86";
    private String mProvince;
    private String mCity;
    /**
     * Starts at 1, the same value that setSalutation(0) stores.
     */
    private int mSalutation = 1;

    public Registration(Context _pContext) {
        this.mFirstName = _pContext.getString(R.string.registration_default_first_name);
        this.mLastName = _pContext.getString(R.string.registration_default_last_name);
    }

    @Override
    public String toString() {
        // Prints one field per line; province, city and the opt-out flag are left out.
        return String.format("Login ID: %s\nFirst Name: %s\nLast Name: %s\nPassword: %s\nRe-enter Password: %s@\nSalutation: %d\nCountry :%s\nConfirm CheckBox: %s\n"
                , mLoginId, mFirstName, mLastName, mPassword, mRepassword, mSalutation, mCountry, mConfirmCheckbox);
    }

    public void setSalutation(int salutation) {
        // Stores the given index plus one, so setSalutation(0) stores 1 and getSalutation returns
        // the shifted value rather than the index passed in.
        this.mSalutation = salutation+1;
    }

    public int getSalutation() {
        return this.mSalutation;
    }

    public void setFirstName(String _pFirstName) {
        // Empty input keeps the previous name; a null argument throws NullPointerException on
        // length().
        if (_pFirstName.length()>0)
            mFirstName = _pFirstName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setLastName(String _pLastName) {
        if (_pLastName.length()>0)
            mLastName = _pLastName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setCountry(String _pCountry) {
        this.mCountry = _pCountry;
    }

    public String getCountry() {
        return this.mCountry;
    }


    public void setProvince(String _pProvince) {
        this.mProvince = _pProvince;
    }

    public String getProvince() {
        return this.mProvince;
    }


    public void setCity(String _pCity) {
        this.mCity = _pCity;
    }

    public String getCity() {
        return this.mCity;
    }

}
