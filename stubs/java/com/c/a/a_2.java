// Stand-in for an obfuscated device-id SDK class (com.c.a.a_2, whose a(Context) gives the app its
// utdid): a random id made once per install and kept in SharedPreferences.
package com.c.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {

    public static synchronized String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("utdid_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
