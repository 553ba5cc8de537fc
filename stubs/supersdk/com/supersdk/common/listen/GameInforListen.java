/* Stand-in for the game SDK (sign-in, billing, reports), which no registry serves: only what the app calls. */
package com.supersdk.common.listen;

public interface GameInforListen {
    void game_info_success(String result);
    void game_info_defeat(String result);
    void defeat(String result);
}
