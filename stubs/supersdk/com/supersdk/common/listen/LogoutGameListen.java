/* Stand-in for the game SDK (sign-in, billing, reports), which no registry serves: only what the app calls. */
package com.supersdk.common.listen;

public interface LogoutGameListen {
    void cancel();
    void confirm();
}
