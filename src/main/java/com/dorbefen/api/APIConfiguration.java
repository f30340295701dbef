/*
 * Resolves the hosts, credentials, page URLs and tracker resource for the one environment held in
 * a private constant, so changing that constant switches every getter at once. Each getter
 * switches on the constant, and PRODUCTION shares the default branch, so any value not listed
 * falls back to the production answer. The environments do not map one to one: SIT borrows UAT A's
 * multimedia host, and all three test environments share one SSO-register host, one CMS host, one
 * FAQ page and one tracker resource. BaseAPIHelper.request reads the username and password from
 * here for basic auth.
 */
package com.dorbefen.api;

import com.dorbefen.brivotia.R;

public class APIConfiguration {
    /**
     * Final and without a setter, so the environment is fixed at build time and can only change by
     * editing this initializer.
     */
    private static final APIEnvironment apiEnvironment = APIEnvironment.PRODUCTION;

    public static String TA_TOKEN = "_mipTempAccess";
    public static String TA_COOKIE = "akamai_ta_cookie";

    /**
     * Returns a bare host name with no scheme or path.
     */
    public static String getHost() {
        String result;
        switch (apiEnvironment) {
            case SIT:
                result = "web-sit.example";
                break;
            case UAT_SETTING_A:
                result = "web-uat-a.example";
                break;
            case UAT_SETTING_B:
                result = "web-uat-b.example";
                break;
            case PRODUCTION:
            default:
                result = "web.example";
                break;
        }
        return result;
    }

    /**
     * Returns a host plus a path prefix, and SIT falls through to UAT A's value, so SIT also
     * yields web-uat-a.example/cms-ext-service-web.
     */
    public static String getMultimediaHost() {
        String result;
        switch (apiEnvironment) {
            case SIT:
            case UAT_SETTING_A:
                result = "web-uat-a.example/cms-ext-service-web";
                break;
            case UAT_SETTING_B:
                result = "web-uat-b.example/cms-ext-service-web";
                break;
            case PRODUCTION:
            default:
                result = "portal.example/cms-ext-service-web";
                break;
        }
        return result;
    }

    public static String getEmpHost() {
        String result;
        switch (apiEnvironment) {
            case UAT_SETTING_A:
                result = "api-uat-a.example";
                break;
            case UAT_SETTING_B:
                result = "api-uat-b.example";
                break;
            case SIT:
                result = "api-sit.example";
                break;
            case PRODUCTION:
            default:
                result = "api.example";
                break;
        }
        return result;
    }

    /**
     * All three test environments return the same host; only PRODUCTION gets a different one.
     */
    public static String getSsoRegisterHost() {
        String result;
        switch (apiEnvironment) {
            case SIT:
                result = "m-uat.example";
                break;
            case UAT_SETTING_A:
                result = "m-uat.example";
                break;
            case UAT_SETTING_B:
                result = "m-uat.example";
                break;
            case PRODUCTION:
            default:
                result = "m.example";
                break;
        }
        return result;
    }

    public static String getSsoHost() {
        String result;
        switch (apiEnvironment) {
            case SIT:
                result = "sso-sit.example";
                break;
            case UAT_SETTING_A:
                result = "sso-uat-a.example";
                break;
            case UAT_SETTING_B:
                result = "sso-uat-b.example";
                break;
            case PRODUCTION:
            default:
                result = "sso.example";
                break;
        }
        return result;
    }

    /**
     * The same username is returned for every environment, while getPassword varies by
     * environment.
     */
    public static String getUsername() {
        String result = "API_USERNAME";
        return result;
    }

    /**
     * UAT A and UAT B share one value, and the result is paired with getUsername for basic auth in
     * BaseAPIHelper.request.
     */
    public static String getPassword() {
        String result;
        switch (apiEnvironment) {
            case SIT:
                result = "SIT_API_PASSWORD";
                break;
            case UAT_SETTING_A:
                result = "UAT_API_PASSWORD";
                break;
            case UAT_SETTING_B:
                result = "UAT_API_PASSWORD";
                break;
            case PRODUCTION:
            default:
                result = "PRODUCTION_API_PASSWORD";
                break;
        }
        return result;
    }

    public static String getCMSHost() {
        String result;
        switch (apiEnvironment) {
            case SIT:
            case UAT_SETTING_A:
            case UAT_SETTING_B:
                result = "cms-uat.example";
                break;
            case PRODUCTION:
            default:
                result = "cms.example";
                break;
        }
        return result;
    }

    /**
     * language is concatenated raw as a path segment, so "en" gives
     * .../page/en/Frequently-Asked-Questions/...; the test environments share one page id and
     * production uses another.
     */
    public static String getFAQURL(String language){
        String result;
        switch (apiEnvironment) {
            case SIT:
            case UAT_SETTING_A:
            case UAT_SETTING_B:
                result = "http://web-miuat.example/business-news/page/" + language + "/Frequently-Asked-Questions/1X0000OC.htm";
                break;
            case PRODUCTION:
                default:
                    result = "http://portal.example/business-news/page/" + language + "/Frequently-Asked-Questions/1X0002T1.htm";
                break;
        }
        return result;
    }


    /**
     * Depends only on selectedIndex, never on apiEnvironment; index 2 and any other value outside
     * 0 and 1, including negatives, yield the third URL.
     */
    public static String getPrivacyPolicyURL(int selectedIndex){
        String result;
        switch (selectedIndex) {
            case 0: //English
                result = "http://portal.example/mis/pps/en/Privacy-Policy-Statement.html";
                break;
            case 1: //Traditional Chinese version
                result = "http://portal.example/mis/pps/tc/%E7%A7%81%E9%9A%B1%E6%94%BF%E7%AD%96%E8%81%B2%E6%98%8E.html";
                break;
            case 2: // Simplified Chinese version
            default:
                result = "http://portal.example/mis/pps/sc/%E7%A7%81%E9%9A%90%E6%94%BF%E7%AD%96%E5%A3%B0%E6%98%8E.html";
                break;
        }
        return result;
    }

    /**
     * Returns an R.xml resource id rather than a string; the initial 0 is always overwritten
     * because the default branch covers every remaining case.
     */
    public static int getGAUUID() {
        int result = 0;
        switch (apiEnvironment) {
            case UAT_SETTING_A:
            case UAT_SETTING_B:
            case SIT:
                result = R.xml.global_tracker_uat;
                break;
            case PRODUCTION:
            default:
                result = R.xml.global_tracker_prod;
                break;
        }
        return result;
    }
}
