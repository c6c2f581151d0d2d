// Stand-in for an obfuscated device-id SDK class (com.b.a.c.c, whose a(Context) gives the id the app
// sets as its push alias): a random id made once per install and kept in SharedPreferences.
package com.b.a.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class c {

    public static synchronized String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appmetaid_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
