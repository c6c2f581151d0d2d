/*
 * Builds Player instances from one lazily made, synchronized singleton and records in playerType
 * the kind it built last: 0 for SystemPlayer, 2 for ApolloPlayer.
 */
package com.uc.tudoo.mediaplayer.player;

import android.content.Context;

public class PlayerFactory {

    public static PlayerFactory instance = null;
    public int playerType = 0;
    private PlayerFactory() {}
    
    public static synchronized PlayerFactory getInstance() {
        if (instance == null) {
            instance = new PlayerFactory();
        }
        return instance;
    }

    public Player createSystemPlayer(Context context) {
        playerType = 0;
        return new SystemPlayer(context);
    }
    public Player createApolloPlayer(Context context) {
        playerType = 2;
        Player player = null;
        try {
            // Any Throwable from construction is swallowed, so callers must check for null;
            // playerType is set to 2 even then.
            player = new ApolloPlayer(context.getApplicationContext());
        } catch (Throwable t) {
        }
        return player;
    }
    
}
