/*
 * Holds the server endpoint addresses as public static strings that other code reads directly.
 * Each one is a complete address, except two that end in an open query parameter and need a value
 * appended.
 */
package com.veldatix.emblood.util;

public class URLs {
    /**
     * None of these fields is final, so any code can reassign one at runtime, and every later
     * reader then sees the new address. This field and the next use the host without the www
     * prefix.
     */
    public static String addEmergencyNumber_Url = "https://donorserver.example/bloodapp/health_inst/register";
    public static String searchEmergencyNumber_Url = "https://donorserver.example/bloodapp/health_inst/search";
    public static String editProfile_Url = "https://www.donorserver.example/bloodapp/register/edit_profile";
    public static String facebookLogin_Url = "https://www.donorserver.example/bloodapp/login/facebook_login";
    public static String register_URL = "https://www.donorserver.example/bloodapp/register";
    public static String getList_Url = "https://www.donorserver.example/bloodapp/blood_search";
    public static String login_url = "https://www.donorserver.example/bloodapp/login/normal_login";
    public static String firstAid_Url = "https://www.donorserver.example/bloodapp/first_aid";
    public static String getFirstAidTips_Url = "https://www.donorserver.example/bloodapp/first_aid/get_first_aid";
    public static String healthTips_Url = "https://www.donorserver.example/bloodapp/health_tips";
    /**
     * Ends in an open tips= parameter, so callers concatenate the value onto the end; a value
     * containing reserved characters would need URL-encoding first.
     */
    public static String getHealthTips_Url = "https://www.donorserver.example/bloodapp/health_tips/get_help?tips=";
    public static String googlePlusLogin_url = "https://www.donorserver.example/bloodapp/login/google_plus_login";
    public static String image_Url = "https://www.donorserver.example/bloodapp/register/upload_profile_pic";
    /**
     * Same prefix pattern: the id value is appended directly after id=.
     */
    public static String getProfile_Url = "https://www.donorserver.example/bloodapp/login/view_profile?id=";
    public static String gcm_Url = "https://www.donorserver.example/bloodapp/push_gcm";
    public static String gcm_splash = "https://donorserver.example/bloodapp/app_data";
    public static String gcm_uninstall = "https://donorserver.example/bloodapp/app_data/uninstall_data";

}
