/*
 * Static values shared by server calls, downloads and messages. Params writes out the key literal
 * itself instead of reading SECURITY_KEY, so the two must be changed together.
 */
package com.belvinix.method;

/**
 * @Description: 与后台交互所需常量
 */
public class Constants {

    public static final String SECURITY_HEADER = "rs";

    public static final String SECURITY_KEY = "YOUR_SIGN_KEY";

    public static final String BASE_URL = "http://www.newsapp.example/plus/getappdata.php";

    public static final int HOME_ESSENTIAL_NUM = 3;

    public static final String DOWNLOAD_SD_PATH = "/BYDownloads";

    public static final String SOCKET_MAP_MSG = "cmd";

}
