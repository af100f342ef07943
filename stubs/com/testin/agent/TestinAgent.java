// Stand-in for the Testin crash-reporting agent (com.testin.agent), which no registry serves.
// Plain: crashes are left to the platform's own handler and nothing is reported anywhere.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
    }
}
