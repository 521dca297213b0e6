package com.quavotia.randomchat.fragments.bottomsheets;

/**
 * The same sheet as NotEnoughCoinsFragment, under the name the mail screens use.
 */
public class BuyCoinsFragment extends NotEnoughCoinsFragment {
}
