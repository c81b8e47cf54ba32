// Stand-in for the Baidu Frontia SDK's com.baidu.frontia.FrontiaApplication, which no Maven
// repository serves. The app only initialises it; there is nothing to set up here.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

    public static void initFrontiaApplication(Context context) {
    }
}
