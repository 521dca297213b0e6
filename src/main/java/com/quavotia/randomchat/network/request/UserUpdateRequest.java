/*
 * Body for the user create-or-update call. Every field is set once in the constructor and has no
 * getter, so only the body converter reads them.
 */
package com.quavotia.randomchat.network.request;

public class UserUpdateRequest {
    /**
     * coins is a string here, as it is in UserResponse.
     */
    private String gender, name, image, one_signal_id, coins;
    private boolean is_private, flag2, flag3;
    private int number;

    /**
     * The first boolean makes the profile private; the app sends false, false, false, 1.
     */
    public UserUpdateRequest(String gender, String name, String image, String one_signal_id,
                             boolean is_private, boolean flag2, boolean flag3, int number, String coins) {
        this.gender = gender;
        this.name = name;
        this.image = image;
        this.one_signal_id = one_signal_id;
        this.is_private = is_private;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.number = number;
        this.coins = coins;
    }
}
