/* Stand-in for the game SDK (sign-in, billing, reports), which no registry serves: only what the app calls. */
package com.supersdk.common.listen;

public interface PayListen {
    void pay_success(String result);
    void pay_defeat(String result);
    void defeat(String result);
}
