/*
 * Lists the deployment targets that APIConfiguration switches on.
 */
package com.dorbefen.api;

enum APIEnvironment {
    PRODUCTION,
    UAT_SETTING_A,
    UAT_SETTING_B,
    SIT,
}
